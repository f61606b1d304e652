/*
 * Stores two values in the private preferences file 19_log: the last upload time, read as 0 when
 * absent, and a flag that stops the one-time delayed upload once set.
 */
package com.torvetec.module.common.buychannel;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;

class UploadPrefs extends SharedPrefModel {
	UploadPrefs(Context context) {
		super(context, "19_log", Context.MODE_PRIVATE);
	}

	public long getLastUploadTime() {
		return getLong("last_upload_time", 0L);
	}

	public void markAbUploaded() {
		putBoolean("uploaded_ab_key", true);
	}

	public boolean isAbUploaded() {
		return getBoolean("uploaded_ab_key", false);
	}
}

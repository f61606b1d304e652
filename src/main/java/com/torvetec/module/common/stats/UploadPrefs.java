/*
 * Holds one once-only flag, whether the next-day entry event was sent, in a private preference
 * file named after the class and opened with the application context.
 */
package com.torvetec.module.common.stats;

import android.content.Context;

import com.torvetec.module.common.CommonApplication;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;

/**
 * 使用sp储存一些数据。
 */
public class UploadPrefs extends SharedPrefModel {

    private static volatile UploadPrefs instance;

    /**
     * Double-checked locking on the volatile field creates the instance once, even when threads
     * race on first access.
     */
    public static UploadPrefs getInstance() {
        if (instance == null) {
            synchronized (UploadPrefs.class) {
                if (instance == null) {
                    instance = new UploadPrefs(CommonApplication.getApplication());
                }
            }
        }
        return instance;
    }

    private UploadPrefs(Context context) {
        super(context, UploadPrefs.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static final String KEY_HAS_UPLOAD_SECOND_DAY_ENTER_APP
            = "key_has_upload_second_day_enter_app";

    public boolean hasUploadedSecondDay() {
        // Reads false until markUploadedSecondDay has run for this install's preferences.
        return getBoolean(KEY_HAS_UPLOAD_SECOND_DAY_ENTER_APP, false);
    }

    public void markUploadedSecondDay() {
        putBoolean(KEY_HAS_UPLOAD_SECOND_DAY_ENTER_APP, true);
    }


}

/*
 * Wraps the versionModel shared preferences file for VersionChecker's update state: the dialog
 * show count, whether a forced upgrade applies, a replacement string stored alongside it, and
 * whether a newer version exists.
 */
package com.hd.wallpaper.backgrounds.version;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;

/**
 * <br> Description: 版本更新相关信息Pref获取类
 */

public class VersionPrefs extends SharedPrefModel {
    public VersionPrefs(Context context) {
        super(context, "versionModel", 0);
    }

    public void setDialogShowCount(int count) {
        putInt("version_dialog_show_count", count);
    }

    public void setForceUpgrade(boolean isForceUpgrade) {
        putBoolean("key_version_is_force_upgrade", isForceUpgrade);
    }

    /**
     * Null when never written.
     */
    public String getForceUpgradeReplaceUrl() {
        return getString("key_version_forceupgrade_replace_url", null);
    }

    public void setForceUpgradeReplaceUrl(String value) {
        putString("key_version_forceupgrade_replace_url", value);
    }

    /**
     * Reads the force-upgrade key, so it returns what setForceUpgrade last wrote, or false if
     * nothing was written.
     */
    public boolean isUpgrade() {
        return getBoolean("key_version_is_force_upgrade", false);
    }

    public boolean hasNewVersion() {
        return getBoolean("key_has_new_version", false);
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        putBoolean("key_has_new_version", hasNewVersion);
    }
}

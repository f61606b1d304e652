/*
 * Carries what VersionDialog.show needs: the activity to show on and finish, the version info, and
 * a source text.
 */
package com.hd.wallpaper.backgrounds.version.dialog;

import android.app.Activity;

import com.hd.wallpaper.backgrounds.version.VersionInfo;

public class VersionDialogData {
    public final Activity activity;
    public final VersionInfo versionInfo;
    public final String source;

    public VersionDialogData(Activity activity, VersionInfo versionInfo, String source) {
        this.activity = activity;
        this.versionInfo = versionInfo;
        this.source = source;
    }
}

/*
 * Shows the new-version dialog built from VersionInfoDialogView; its OK button opens the app's own
 * store page. A forced update makes the dialog uncancelable and keeps it open after OK.
 */
package com.hd.wallpaper.backgrounds.version.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.toast.StoreUtils;

/**
 * 新版本弹窗：取消关闭，确定去商店更新(强制更新时不可取消)
 */
public class VersionDialog {

    public static void show(VersionDialogData data) {
        // A finishing activity gets no dialog.
        if (data.activity.isFinishing()) {
            return;
        }
        VersionInfoDialogView view = (VersionInfoDialogView) LayoutInflater.from(data.activity)
                .inflate(R.layout.version_info_dialog_layout, null);
        Dialog dialog = new Dialog(data.activity);
        dialog.setContentView(view);
        boolean force = data.versionInfo.isForceUpdate();
        dialog.setCancelable(!force);
        view.setData(data.versionInfo);
        view.setOnCancelListener(v -> {
            if (force) {
                // Cancelling a forced update closes the activity, so the current version cannot be
                // used past this point.
                data.activity.finish();
            }
            dialog.dismiss();
        });
        view.setOnOkListener(v -> {
            String pkg = data.activity.getPackageName();
            StoreUtils.openInStore(data.activity, "market://details?id=" + pkg);
            // Under a forced update the dialog stays, so the user finds it again on returning from
            // the store.
            if (!force) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

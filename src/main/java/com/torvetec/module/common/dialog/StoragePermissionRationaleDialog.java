/*
 * Shows a two-button alert whose title and button labels are fixed in onCreate and whose message
 * the caller sets beforehand. A confirm click starts the app's own details page in system settings
 * from the hosting activity, so the result arrives in that activity under REQUEST_CODE_SETTINGS;
 * every click closes the dialog.
 */
package com.torvetec.module.common.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.torvetec.module.common.R;

/**
 * Tells why storage access is needed after it was denied for good. The positive button opens the
 * app's system settings for result 12679, on which the screen checks the permission again.
 */
public class StoragePermissionRationaleDialog extends CommonAlertDialog {
    public static final int REQUEST_CODE_SETTINGS = 12679;

    public StoragePermissionRationaleDialog() {
        // An empty Bundle is set here so setMessage can write into getArguments() before the
        // dialog is shown.
        Bundle args = new Bundle();
        setArguments(args);
    }

    public void setMessage(String message) {
        getArguments().putCharSequence(KEY_MESSAGE, message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // These puts run on every creation, so they replace any title or button values stored
        // under the same keys.
        args.putCharSequence(KEY_TITLE, getString(R.string.request_permission));
        args.putCharSequence(KEY_POSITIVE, getString(R.string.confirm));
        args.putInt(KEY_POSITIVE_BG, R.drawable.bg_white_contour_ring);
        args.putCharSequence(KEY_NEGATIVE, getString(R.string.cancel));
        args.putInt(KEY_NEGATIVE_BG, R.drawable.bg_yellow_ring);
    }

    @Override
    protected void dispatchClick(View view, int which) {
        Activity activity = getActivity();
        if (view.getId() == R.id.dialog_positive && activity != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
        }
        dismissDialog();
    }
}

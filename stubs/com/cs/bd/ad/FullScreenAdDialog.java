// Part of the ad-SDK stand-ins, no SDK class: the full-screen placeholder ad, a Dialog marked "Ad" over the given
// Activity, that the interstitial, reward, app-open and full-screen video stand-ins show; a tap is a click, dismissing it closes the ad.
package com.cs.bd.ad;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

public final class FullScreenAdDialog {
    private FullScreenAdDialog() {
    }

    public static void show(Activity activity, Runnable onShow, Runnable onClick, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        if (onClick != null) view.setOnClickListener(v -> onClick.run());
        dialog.setContentView(view);
        if (onShow != null) dialog.setOnShowListener(d -> onShow.run());
        if (onClose != null) dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
    }
}

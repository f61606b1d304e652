// Part of the ad-SDK stand-ins, no SDK class: the placeholder ad that they all show, a view marked "Ad" (in the
// given container) or a full-screen Dialog of it over the given Activity; a tap is a click, dismissing the dialog closes the ad.
package com.cs.bd.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdPlaceholder {
    private AdPlaceholder() {
    }

    public static TextView view(Context context, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFFEEEEEE);
        view.setTextColor(0xFF333333);
        if (onClick != null) view.setOnClickListener(onClick);
        return view;
    }

    public static void showFullScreen(Activity activity, Runnable onShow, Runnable onClick, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setContentView(view(activity, onClick == null ? null : v -> onClick.run()));
        if (onShow != null) dialog.setOnShowListener(d -> onShow.run());
        if (onClose != null) dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
    }
}

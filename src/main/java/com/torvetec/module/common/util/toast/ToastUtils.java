package com.torvetec.module.common.util.toast;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.torvetec.module.common.util.AppContextHolder;
import com.torvetec.module.common.util.HandlerUtils;

/**
 * Shows a toast from any thread with the application context. A new toast replaces the one
 * still showing.
 */
public class ToastUtils {

    private static Toast current;

    /**
     * @param duration in ms; 3500 and more shows a long toast, less a short one
     */
    public static void show(String message, int duration) {
        AppContextHolder holder = AppContextHolder.instance;
        if (holder == null) {
            Log.w("ToastUtils", "no context for toast: " + message);
            return;
        }
        Context context = holder.getContext();
        HandlerUtils.runOnMainThread(() -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(context, message,
                    duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            current.show();
        });
    }
}

/*
 * Sets an activity's layout at most once and lets its content draw under a see-through status bar;
 * getStatusBarHeight gives that bar's height in pixels.
 */
package com.torvetec.module.framework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar set-up: a translucent status bar that the content draws under, and its height.
 */
public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    /**
     * Gives the activity its layout unless it already has content, then makes the status bar
     * translucent if asked.
     */
    public static void setContentView(Activity activity, int layoutId, boolean translucent) {
        // A layout id of 0 or below leaves the layout as it is, and so does content that is
        // already present, so calling this twice does not replace the first layout.
        if (layoutId > 0 && ViewFinder.getContentView(activity) == null) {
            activity.setContentView(layoutId);
        }
        if (translucent) {
            setTranslucent(activity);
        }
    }

    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        // From Lollipop on, the bar is made fully transparent and the layout flags let content
        // extend beneath it; older versions get only the system's translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such dimension resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

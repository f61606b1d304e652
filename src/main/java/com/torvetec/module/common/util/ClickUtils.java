package com.torvetec.module.common.util;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a click counts only if the last counted one was at least 500 ms ago.
 */
public class ClickUtils {

    private static final long MIN_INTERVAL = 500L;
    private static long lastClickTime = -MIN_INTERVAL;

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}

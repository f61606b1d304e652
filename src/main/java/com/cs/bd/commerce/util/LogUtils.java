/*
 * Wraps android.util.Log behind one process-wide switch, off at start, that setShowLog flips for
 * every thread at once.
 */
package com.cs.bd.commerce.util;

import android.util.Log;

/**
 * Log switch for the SDK pieces and the app: d/i/v/w print only while the switch is on, e always.
 */
public class LogUtils {
    /**
     * Volatile so a change made on one thread is seen by the others without locking.
     */
    private static volatile boolean sShowLog = false;

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void setShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (sShowLog) {
            // String.valueOf prints a null message as the text null instead of passing null to
            // Log.
            Log.v(tag, String.valueOf(msg), tr);
        }
    }

    public static void v(String tag, String msg) {
        if (sShowLog) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sShowLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sShowLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        // Logs under the fixed tag LogUtils.
        i("LogUtils", msg);
    }

    public static void w(String tag, String msg) {
        if (sShowLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    /**
     * Errors bypass the switch, so they reach logcat even while the switch is off.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}

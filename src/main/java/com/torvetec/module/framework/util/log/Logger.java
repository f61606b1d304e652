/*
 * Writes to logcat through one static switch: debug and info output appears only after
 * setEnabled(true), while warnings and errors are written regardless. The longer-named methods
 * just forward to the short ones.
 */
package com.torvetec.module.framework.util.log;

import android.util.Log;

/**
 * Logcat output that is off unless enabled; errors and warnings are always written.
 */
public final class Logger {
    /**
     * Starts false, so debug and info calls are dropped until the switch is turned on.
     */
    private static boolean enabled = false;

    private Logger() {
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}

/*
 * Writes info-level log lines prefixed with the thread name and the caller's position, e.g.
 * "main[Foo.java:bar:42]msg"; the caller is first captured into shared static fields, which the
 * formatter then reads.
 */
package com.hd.wallpaper.backgrounds.toast;

import android.util.Log;

public class ModuleLogger {

    static String TAG = "CommonModule";
    static boolean enabled = true;
    static String fileName, methodName;
    static int lineNumber;

    public static boolean isEnabled() {
        return enabled;
    }

    private static String formatMessage(String msg) {

        return Thread.currentThread().getName()
                + "[" + fileName + ":" + methodName + ":" + lineNumber + "]"
                + msg;
    }

    private static void captureCaller(StackTraceElement[] elements) {
        // Index 0 is log itself, since the Throwable is created there, so index 1 is whoever
        // called log.
        fileName = elements[1].getFileName();
        methodName = elements[1].getMethodName();
        lineNumber = elements[1].getLineNumber();
    }

    /**
     * Being synchronized keeps another thread from overwriting one call's captured caller before
     * it is formatted.
     */
    public static synchronized void log(String tag, String msg) {

        if (!isEnabled()) {
            return;
        }
        captureCaller(new Throwable().getStackTrace());

        msg = formatMessage(msg);

        Log.i(tag, msg);
    }

}

// Stand-in for the maker's HTTP base library: its switchable log.
package com.base.http;

import android.util.Log;

public class HttpLog {
    private static volatile boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void log(String tag, String message) {
        if (sEnabled) {
            Log.d(tag, message);
        }
    }
}

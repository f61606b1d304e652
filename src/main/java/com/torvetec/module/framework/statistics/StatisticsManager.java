package com.torvetec.module.framework.statistics;

import android.util.Log;

/**
 * Hands statistics events on: each event is written as one log line. In debug mode the line is
 * also marked for test data.
 */
public final class StatisticsManager {
    private static final String TAG = "Statistics";
    private static boolean debug = false;

    private StatisticsManager() {
    }

    public static void setDebug(boolean debug) {
        StatisticsManager.debug = debug;
    }

    static void upload(StatisticsEvent event) {
        Log.i(TAG, debug ? event + "||debug" : event.toString());
    }
}

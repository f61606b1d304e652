package com.torvetec.module.framework.statistics;

import com.torvetec.module.framework.base.BaseApplication;

/**
 * Hands statistics events on to the statistics SDK, one line per event. In debug mode the line is
 * also marked for test data.
 */
public final class StatisticsManager {
    private static boolean debug = false;

    private StatisticsManager() {
    }

    public static void setDebug(boolean debug) {
        StatisticsManager.debug = debug;
    }

    static void upload(StatisticsEvent event) {
        com.cs.statistic.StatisticsManager.getInstance(BaseApplication.getApplication())
                .upLoadStaticData(debug ? event + "||debug" : event.toString());
    }
}

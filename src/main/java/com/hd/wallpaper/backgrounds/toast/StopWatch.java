/*
 * Times one span in wall-clock milliseconds: start stores the time in a shared static field, and
 * stop reports the difference to AnalyticsReporter.
 */
package com.hd.wallpaper.backgrounds.toast;

import com.torvetec.module.common.stats.AnalyticsReporter;

public class StopWatch {

    private static long startTime;

    public static void start() {
        startTime = System.currentTimeMillis();
    }

    public static void stop() {
        AnalyticsReporter.reportDuration(System.currentTimeMillis() - startTime);
    }

}

/*
 * Accumulates usage time: each recordElapsed adds the gap since the last tick and moves the tick
 * forward, and finish adds the gap up to now and reports the total; with the tick at 1000,
 * recordElapsed(4000) adds 3000.
 */
package com.hd.wallpaper.backgrounds.toast;

import com.torvetec.module.common.stats.AnalyticsReporter;

public class TimeTracker {

    private static long lastTick = System.currentTimeMillis();

    public static void setLastTick(long lastTick) {
        TimeTracker.lastTick = lastTick;
    }

    public static void recordElapsed(long time) {
        AnalyticsReporter.addUsageTime(time - lastTick);
        lastTick = time;
    }
    public static void finish() {
        AnalyticsReporter.addUsageTime(System.currentTimeMillis() - lastTick);
        AnalyticsReporter.reportUsageTime();
    }
}

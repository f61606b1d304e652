/*
 * Uploads each duration as one pipe-separated line of a fixed prefix, the metric name and the
 * seconds; the three public methods differ only in the name.
 */
package com.cs.bd.buytracker.statistics;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

/**
 * Reports the durations that {@link DurationTracker} measures, in seconds, one line each.
 */
class Statistics {

    static void recordStartDuration(Context context, long seconds) {
        record(context, "start_duration", seconds);
    }

    static void recordNetDuration(Context context, long seconds) {
        record(context, "net_duration", seconds);
    }

    static void recordEventDuration(Context context, long seconds) {
        record(context, "event_duration", seconds);
    }

    private static void record(Context context, String name, long seconds) {
        // For example, 12 seconds of net time uploads buytracker||net_duration||12.
        StatisticsManager.getInstance(context).upLoadStaticData("buytracker||" + name + "||" + seconds);
    }
}

/*
 * Measures three spans in milliseconds of elapsed realtime, all ending when reportDurations is
 * called: from start, from when the network was first seen available, and from the first phase 0
 * request reported through HttpClient. start must run first. It either takes network availability
 * at once or waits for a NetStateObserver callback, which then unregisters this listener.
 * reportDurations converts each span to rounded seconds and passes them to Statistics.
 */
package com.cs.bd.buytracker.statistics;

import android.content.Context;
import android.os.SystemClock;

import com.cs.bd.buytracker.BuyTrackerSdk;
import com.cs.bd.buytracker.data.http.HttpClient;
import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.commerce.util.observer.NetStateObserver;

import java.util.concurrent.TimeUnit;

/**
 * Tracks the time elapsed since start, since the network became available
 * and since the first phase 0 request, and reports these durations.
 */
public class DurationTracker implements HttpClient.Listener, NetStateObserver.OnNetStateChangeListener {
    /**
     * -1 means not started yet; start checks it so its body runs only once.
     */
    private long startTime = -1;

    private long netAvailableTime = -1;

    private long firstEventTime = -1;

    public void start(Context context) {
        if (startTime != -1) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        if (NetUtil.isNetWorkAvailable(context)) {
            netAvailableTime = startTime;
        } else {
            NetStateObserver.getInstance(context).registerListener(this);
        }
    }

    public void recordFirstEvent() {
        if (firstEventTime < 0) {
            firstEventTime = SystemClock.elapsedRealtime();
        }
    }

    public void reportDurations() {
        // All three spans end at this single reading, and any negative difference is clamped to 0.
        long doneTime = SystemClock.elapsedRealtime();
        long startDuration = Math.max(0, doneTime - startTime);
        long netDuration = Math.max(0, doneTime - netAvailableTime);
        long eventDuration = Math.max(0, doneTime - firstEventTime);
        Context context = BuyTrackerSdk.getInstance().getContext();
        // seconds rounded to the nearest integer.
        Statistics.recordStartDuration(context, TimeUnit.MILLISECONDS.toSeconds(startDuration + 500));
        // Because 500 ms is added before truncation, 1499 ms is reported as 1 s and 1500 ms as 2
        // s.
        Statistics.recordNetDuration(context, TimeUnit.MILLISECONDS.toSeconds(netDuration + 500));
        Statistics.recordEventDuration(context, TimeUnit.MILLISECONDS.toSeconds(eventDuration + 500));
    }

    @Override
    public void onPhaseStart(int phase) {
        // Only phase 0 marks the first event, and recordFirstEvent keeps the earliest time if this
        // fires again.
        if (phase == 0) {
            recordFirstEvent();
        }
    }

    @Override
    public void onPhaseFailed(int phase) {
    }

    @Override
    public void onPhaseDone(int phase) {
    }

    @Override
    public void onNetStateChanged(boolean networkAvailable) {
        if (networkAvailable) {
            NetStateObserver.getInstance(BuyTrackerSdk.getInstance().getContext()).unregisterListener(this);
            // Keeps the first availability time if a later callback arrives.
            if (-1 == netAvailableTime) {
                netAvailableTime = SystemClock.elapsedRealtime();
            }
        }
    }

    @Override
    public void onWifiStateChanged(boolean connected) {
    }
}

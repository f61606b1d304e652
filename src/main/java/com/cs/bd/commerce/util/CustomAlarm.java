/*
 * Schedules delayed and repeating callbacks on a main-looper Handler, keeping the live Runnable
 * per id in a SparseArray so it can be replaced, checked or cancelled; alarms end with the
 * process. A repeating alarm reposts itself before each listener call.
 */
package com.cs.bd.commerce.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Alarms of one name, keyed by id, run on the main looper while the process lives. Setting an id
 * again replaces its pending alarm.
 */
public class CustomAlarm {

    public interface OnAlarmListener {
        void onAlarm(int alarmId);
    }

    private final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> pending = new SparseArray<>();

    CustomAlarm(String name) {
        this.name = name;
    }

    public synchronized boolean isAlarmActive(int alarmId) {
        return pending.get(alarmId) != null;
    }

    public void alarmOneTime(int alarmId, long delayMs, boolean wakeUp, OnAlarmListener listener) {
        // An interval of 0 makes the alarm one-shot, removed from pending once it fires.
        schedule(alarmId, delayMs, 0, listener);
    }

    public void alarmRepeat(int alarmId, long firstDelayMs, long intervalMs, boolean wakeUp, OnAlarmListener listener) {
        schedule(alarmId, firstDelayMs, intervalMs, listener);
    }

    private synchronized void cancel(int alarmId) {
        Runnable old = pending.get(alarmId);
        if (old != null) {
            handler.removeCallbacks(old);
            pending.remove(alarmId);
        }
    }

    /**
     * Stores now as the last trigger time of the alarm, under the key "name_alarmId".
     */
    public void saveTriggerTime(SharedPreferences sp, int alarmId) {
        sp.edit().putLong(name + "_" + alarmId, System.currentTimeMillis()).apply();
    }

    /**
     * Cancelling first means only the newest schedule for an id fires.
     */
    private synchronized void schedule(int alarmId, long delayMs, long intervalMs, OnAlarmListener listener) {
        cancel(alarmId);
        Runnable fire = new Runnable() {
            @Override
            public void run() {
                synchronized (CustomAlarm.this) {
                    // A Runnable replaced or cancelled after posting finds another entry, or none,
                    // and does nothing.
                    if (pending.get(alarmId) != this) {
                        return;
                    }
                    if (intervalMs > 0) {
                        // Reposting first keeps a repeat going even if the listener throws;
                        // intervalMs 60000 fires each minute after the first delay.
                        handler.postDelayed(this, intervalMs);
                    } else {
                        pending.remove(alarmId);
                    }
                }
                // Called after leaving the lock, so a slow listener does not block other threads
                // scheduling alarms.
                listener.onAlarm(alarmId);
            }
        };
        pending.put(alarmId, fire);
        handler.postDelayed(fire, Math.max(0, delayMs));
    }
}

// Stand-in for the maker's utility SDK (retrofit helpers): runs a request again and again on a
// CustomAlarm until cancelled.
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.SharedPreferences;

import com.cs.bd.commerce.util.CustomAlarm;

import java.util.HashSet;
import java.util.Set;

public class RepeatRequestCtrl {
    private static final RepeatRequestCtrl sInstance = new RepeatRequestCtrl();
    private final Set<String> cancelled = new HashSet<>();

    public static RepeatRequestCtrl getInstance() {
        return sInstance;
    }

    public synchronized void callRepeat(SharedPreferences sp, CustomAlarm alarm, int alarmId, long delayMs,
                                        long intervalMs, String requestKey, Runnable runnable) {
        cancelled.remove(requestKey);
        alarm.alarmRepeat(alarmId, delayMs, intervalMs, true, id -> {
            synchronized (RepeatRequestCtrl.this) {
                if (cancelled.contains(requestKey)) {
                    return;
                }
            }
            alarm.saveTriggerTime(sp, id);
            runnable.run();
        });
    }

    public synchronized void cancelRepeatCall(String requestKey) {
        cancelled.add(requestKey);
    }
}

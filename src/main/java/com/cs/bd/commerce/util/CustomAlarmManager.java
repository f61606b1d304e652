/*
 * Lazily creates one process-wide manager and caches a CustomAlarm per name, so getAlarm calls
 * with the same name share one alarm set.
 */
package com.cs.bd.commerce.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one {@link CustomAlarm} per name.
 */
public class CustomAlarmManager {
    private static CustomAlarmManager sInstance;

    private final Map<String, CustomAlarm> alarms = new HashMap<>();

    private CustomAlarmManager() {
    }

    public static synchronized CustomAlarmManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomAlarmManager();
        }
        return sInstance;
    }

    public synchronized CustomAlarm getAlarm(String name) {
        CustomAlarm alarm = alarms.get(name);
        // Both methods are synchronized, so concurrent first calls for a name still create only
        // one alarm.
        if (alarm == null) {
            alarm = new CustomAlarm(name);
            alarms.put(name, alarm);
        }
        return alarm;
    }
}

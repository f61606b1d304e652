// Stand-in for the maker's statistics SDK: logs each statistics line; the user id is a random id
// kept in SharedPreferences.
package com.cs.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static StatisticsManager sInstance;

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager();
        }
        return sInstance;
    }

    public void upLoadStaticData(String line) {
        Log.i(TAG, line);
    }

    public static synchronized String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("statistics_sdk", Context.MODE_PRIVATE);
        String id = sp.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("user_id", id).apply();
        }
        return id;
    }
}

// Stand-in for the maker's buy-tracker SDK: its log.
package com.cs.bd.buytracker.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "BuyTracker";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}

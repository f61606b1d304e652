// Stand-in for the maker's ad revenue statistics upload: logs one line per upload.
package com.cs.bd.statistics;

import android.content.Context;
import android.util.Log;

public final class AdRevenueStatistics {
    private static final String TAG = "AdRevenueStatistics";

    private AdRevenueStatistics() {
    }

    public static void upload(Context context, String adUnitId, String event, int count, String adType,
            String extra, String moduleId, String adSource, String campaign, String revenue) {
        Log.i(TAG, "upload unit=" + adUnitId + " event=" + event + " count=" + count + " type=" + adType
                + " extra=" + extra + " module=" + moduleId + " source=" + adSource + " campaign=" + campaign
                + " revenue=" + revenue);
    }
}

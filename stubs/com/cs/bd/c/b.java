// Stand-in for the maker's ad SDK load statistics (an obfuscated class): logs one line per ad source request and per result.
package com.cs.bd.c;

import android.content.Context;
import android.util.Log;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.params.AdSdkParamsBuilder;

public final class b {
    private static final String TAG = "AdSdkStatistics";

    private b() {
    }

    public static void a(Context context, String placementId, String tabCategory, BaseModuleDataItemBean item,
            AdSdkParamsBuilder params) {
        Log.i(TAG, "request module=" + item.getVirtualModuleId() + " source=" + item.getAdvDataSource()
                + " placement=" + placementId + " tab=" + tabCategory);
    }

    public static void a(Context context, String placementId, String tabCategory, int resultType,
            BaseModuleDataItemBean item, long elapsedMillis, AdSdkParamsBuilder params) {
        Log.i(TAG, "result module=" + item.getVirtualModuleId() + " source=" + item.getAdvDataSource()
                + " placement=" + placementId + " tab=" + tabCategory + " type=" + resultType
                + " ms=" + elapsedMillis);
    }
}

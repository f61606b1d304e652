// Stand-in for the maker's buy-tracker SDK: the obfuscated name under which BuyChannelProxy
// calls StatisticUploader.uploadUserInfo.
package com.cs.bd.buytracker.b;

import android.content.Context;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.cs.bd.buytracker.statistic.StatisticUploader;

public class d_2 {
    public static void a(Context context, UserInfo userInfo, boolean immediately) {
        StatisticUploader.uploadUserInfo(context, userInfo, immediately);
    }
}

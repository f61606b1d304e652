// Stand-in for the maker's buy-tracker SDK: writes the user's attribution as one "45" statistics
// line through StatisticsManager.
package com.cs.bd.buytracker.statistic;

import android.content.Context;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.cs.statistic.StatisticsManager;

public class StatisticUploader {
    public static void uploadUserInfo(Context context, UserInfo userInfo, boolean immediately) {
        StatisticsManager.getInstance(context).upLoadStaticData("45||" + StatisticsManager.getUserId(context)
                + "||" + userInfo.getStatus() + "||" + userInfo.getCampaign() + "||" + (immediately ? 1 : 0));
    }
}

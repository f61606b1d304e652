// Stand-in for the Chartboost Helium rewarded ad listener.
package com.chartboost.heliumsdk.ad;

import java.util.HashMap;

public interface HeliumRewardedAdListener {
    void didReceiveWinningBid(String placementId, HashMap<String, String> bidInfo);

    void didCache(String placementId, HeliumAdError error);

    void didShow(String placementId, HeliumAdError error);

    void didClose(String placementId, HeliumAdError error);

    void didReceiveReward(String placementId, String reward);
}

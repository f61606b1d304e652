// Stand-in for the Chartboost Helium banner ad listener.
package com.chartboost.heliumsdk.ad;

import java.util.HashMap;

public interface HeliumBannerAdListener {
    void didReceiveWinningBid(String placementId, HashMap<String, String> bidInfo);

    void didCache(String placementId, HeliumAdError error);

    void didShow(String placementId, HeliumAdError error);

    void didClose(String placementId, HeliumAdError error);
}

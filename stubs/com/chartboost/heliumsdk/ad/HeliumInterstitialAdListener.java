// Stand-in for the Chartboost Helium interstitial ad listener.
package com.chartboost.heliumsdk.ad;

import java.util.HashMap;

public interface HeliumInterstitialAdListener {
    void didReceiveWinningBid(String placementId, HashMap<String, String> bidInfo);

    void didCache(String placementId, HeliumAdError error);

    void didShow(String placementId, HeliumAdError error);

    void didClose(String placementId, HeliumAdError error);
}

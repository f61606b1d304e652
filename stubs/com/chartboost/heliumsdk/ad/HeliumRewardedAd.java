// Stand-in for a Chartboost Helium rewarded ad: every load is filled (a winning bid without price, then cached); the project never shows it.
package com.chartboost.heliumsdk.ad;

import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;

public class HeliumRewardedAd {
    private final String placementName;
    private final HeliumRewardedAdListener listener;

    public HeliumRewardedAd(String placementName, HeliumRewardedAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.didReceiveWinningBid(placementName, new HashMap<>());
            listener.didCache(placementName, null);
        });
    }
}

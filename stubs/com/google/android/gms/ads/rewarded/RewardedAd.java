// Stand-in for a Google Mobile Ads rewarded ad: shows a full-screen Dialog marked "Ad"; dismissing it earns the reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import com.cs.bd.ad.AdPlaceholder;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final String adUnitId;

    public RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        AdPlaceholder.showFullScreen(activity, null, null, () -> listener.onUserEarnedReward(new RewardItem()));
    }
}

// Stand-in for a TopOn reward video: always loads; shows a full-screen Dialog marked "Ad"; a tap is a click; dismissing it ends the play, earns the reward and closes the ad.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.cs.bd.ad.AdPlaceholder;
import java.util.Map;

public class ATRewardVideoAd {
    private final ATAdInfo adInfo;
    private ATRewardVideoListener listener;
    private boolean loaded;
    private boolean shown;

    public ATRewardVideoAd(Context context, String placementId) {
        adInfo = new ATAdInfo(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    /**
     * Always loads after a main-looper post, unlike the TopOn SDK, so onRewardedVideoAdFailed and
     * onRewardedVideoAdPlayFailed never fire here.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded && !shown);
    }

    public void show(Activity activity) {
        shown = true;
        AdPlaceholder.showFullScreen(activity, () -> {
            if (listener != null) listener.onRewardedVideoAdPlayStart(adInfo);
        }, () -> {
            if (listener != null) listener.onRewardedVideoAdPlayClicked(adInfo);
        }, () -> {
            if (listener == null) return;
            listener.onRewardedVideoAdPlayEnd(adInfo);
            listener.onReward(adInfo);
            listener.onRewardedVideoAdClosed(adInfo);
        });
    }
}

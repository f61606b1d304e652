// Stand-in for a TopOn interstitial: always loads; shows a full-screen Dialog marked "Ad"; a tap is a click, dismissing it closes the ad.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.cs.bd.ad.AdPlaceholder;
import java.util.Map;

public class ATInterstitial {
    private final ATAdInfo adInfo;
    private ATInterstitialListener listener;
    private boolean loaded;
    private boolean shown;

    public ATInterstitial(Context context, String placementId) {
        adInfo = new ATAdInfo(placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    /**
     * Loading always succeeds a looper turn later, unlike TopOn, which can call
     * onInterstitialAdLoadFail. setLocalExtra also ignores its map.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) listener.onInterstitialAdLoaded();
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded && !shown);
    }

    public void show(Activity activity) {
        shown = true;
        AdPlaceholder.showFullScreen(activity, () -> {
            if (listener != null) listener.onInterstitialAdShow(adInfo);
        }, () -> {
            if (listener != null) listener.onInterstitialAdClicked(adInfo);
        }, () -> {
            if (listener != null) listener.onInterstitialAdClose(adInfo);
        });
    }
}

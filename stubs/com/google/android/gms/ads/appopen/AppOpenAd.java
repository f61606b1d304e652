// Stand-in for a Google Mobile Ads app-open ad: shows a full-screen Dialog marked "Ad"; dismissing it dismisses the ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import com.cs.bd.ad.AdPlaceholder;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * This can be constructed directly here, whereas the SDK's AppOpenAd is abstract and obtained
 * through its load call.
 */
public class AppOpenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        AdPlaceholder.showFullScreen(activity, () -> {
            if (fullScreenContentCallback == null) return;
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdImpression();
        }, null, () -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}

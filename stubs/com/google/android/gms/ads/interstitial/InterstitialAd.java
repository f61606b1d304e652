// Stand-in for a Google Mobile Ads interstitial: shows a full-screen Dialog marked "Ad" over the given Activity.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import com.cs.bd.ad.AdPlaceholder;

public class InterstitialAd {
    private final String adUnitId;

    public InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void show(Activity activity) {
        AdPlaceholder.showFullScreen(activity, null, null, null);
    }
}

package com.cs.bd.ad.sdk

import com.applovin.mediation.ads.MaxAdView

class AppLovinAdConfig : AbsAdConfig() {
    /**
     * Told of each banner view before it loads.
     */
    var bannerAdViewCallback: BannerAdViewCallback = BannerAdViewCallback { }

    fun interface BannerAdViewCallback {
        fun bannerAdViewCreated(adView: MaxAdView)
    }
}

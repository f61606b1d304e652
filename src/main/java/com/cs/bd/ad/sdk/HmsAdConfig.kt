package com.cs.bd.ad.sdk

import android.content.res.Configuration
import com.huawei.hms.ads.banner.BannerView
import com.huawei.hms.ads.nativead.NativeAdConfiguration
import com.huawei.hms.ads.splash.SplashView

class HmsAdConfig : AbsAdConfig() {
    /**
     * A banner view of the caller's layout; without one the loader builds its own.
     */
    var bannerView: BannerView? = null

    var nativeAdConfigBuilder: NativeAdConfiguration.Builder? = null

    /**
     * The splash view the caller has added to its layout; splash loads need it.
     */
    var splashView: SplashView? = null

    var splashOrientation: Int = Configuration.ORIENTATION_PORTRAIT
}

/*
 * Wraps an AppLovin MAX ad object, with optional MaxAd data, for revenue, placement and showing.
 * Revenue and placement read the MaxAd and fall back to 0.0 or null when it is absent. The show
 * methods and view getters check the wrapped object's type and throw IllegalStateException on a
 * mismatch. The native view getter also reports shown and closed through the listener.
 */
package com.cs.bd.ad.manager.extend

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.cs.bd.ad.manager.AdSdkManager
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper

class AppLovinAdData(adObj: Any,
                     private val maxAd: MaxAd?,
                     moduleId: Int,
                     adSourceId: Int,
                     baseModuleDataItemBean: BaseModuleDataItemBean,
                     sdkAdSourceAdWrapper: SdkAdSourceAdWrapper,
                     adListener: AdSdkManager.ILoadAdvertDataListener) :
        AdData(adObj, moduleId, adSourceId, baseModuleDataItemBean, sdkAdSourceAdWrapper, adListener) {

    override val revenue: Double
        get() = maxAd?.revenue ?: 0.0

    /**
     * A revenue of 0.002 gives an ecpm of 2.0.
     */
    override val ecpm: Double
        get() = revenue * 1000

    override val networkPlacement: String?
        get() = maxAd?.networkPlacement?.run {
            if (startsWith("inter_")) {
                maxAd?.adUnitId
            } else this
        }

    fun showInterstitialAd() {
        check(adObj is MaxInterstitialAd)
        adObj.showAd()
    }

    fun showRewardVideoAd() {
        check(adObj is MaxRewardedAd)
        adObj.showAd()
    }

    val bannerView: MaxAdView
        get() {
            check(adObj is MaxAdView)
            return adObj
        }

    /**
     * Without this flag, each read of nativeAdView would add one more listener, and every attach
     * and detach would be reported once for each read.
     */
    private var nativeAttachListenerAdded = false

    val nativeAdView: View
        get() {
            check(adObj is View)
            // The first read of this property registers one listener, which reports
            // shown on attach and closed on detach.
            if (nativeAttachListenerAdded) return adObj
            nativeAttachListenerAdded = true
            adObj.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

                override fun onViewAttachedToWindow(v: View) {
                    adListener.onAdShowed(adObj)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    adListener.onAdClosed(adObj)
                }
            })
            return adObj
        }

}

/*
 * Wraps a loaded Google Mobile Ads object and gives its revenue, placement and show operations.
 * The runtime type of the wrapped object decides which accessor or show method is valid, and each
 * one throws IllegalStateException on a mismatch. Revenue reads as zero until adValue is assigned.
 * The bind and show methods report close, show and reward events to the listener given at
 * construction.
 */
package com.cs.bd.ad.manager.extend

import android.app.Activity
import android.view.View
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.cs.bd.ad.manager.AdSdkManager
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd

class AdmobAdData(adObj: Any,
                  moduleId: Int,
                  adSourceId: Int,
                  baseModuleDataItemBean: BaseModuleDataItemBean,
                  sdkAdSourceAdWrapper: SdkAdSourceAdWrapper,
                  adListener: AdSdkManager.ILoadAdvertDataListener) :
        AdData(adObj, moduleId, adSourceId, baseModuleDataItemBean, sdkAdSourceAdWrapper, adListener) {

    var adValue: AdValue? = null

    override val revenue: Double
        get() {
            // valueMicros counts millionths of the currency unit, so 2,500,000 micros gives 2.5,
            // and a null adValue gives 0.0.
            return (adValue?.valueMicros ?: 0L) / 1E6
        }

    val currencyCode: String?
        get() = adValue?.currencyCode

    override val ecpm: Double
        get() = revenue * 1000

    override val networkPlacement: String?
        get() = when (val adObj = adObj) {
            is AdView -> {
                adObj.adUnitId
            }
            is InterstitialAd -> {
                adObj.adUnitId
            }
            is RewardedAd -> {
                adObj.adUnitId
            }
            else -> null
        }

    val bannerView: AdView
        get() {
            check(adObj is AdView)
            return adObj
        }

    val nativeAd: NativeAd
        get() {
            check(adObj is NativeAd)
            return adObj
        }

    /**
     * 绑定元生广告视图
     */
    fun bindNativeAd(nativeAd: NativeAd, adView: NativeAdView, bindingView: (NativeAd, NativeAdView) -> Unit) {
        // The caller's callback fills the asset views before setNativeAd, because the Google
        // Mobile Ads SDK expects asset views to be registered before the ad is set.
        bindingView(nativeAd, adView)
        adView.setNativeAd(nativeAd)
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            override fun onViewAttachedToWindow(v: View) {
            }

            // Detaching from the window counts as a close: the listener is told and the native ad
            // is destroyed, so the ad cannot be shown again after this.
            override fun onViewDetachedFromWindow(v: View) {
                adListener.onAdClosed(adObj)
                nativeAd.destroy()
            }

        })
    }

    fun showInterstitialAd(activity: Activity) {
        check(adObj is InterstitialAd)
        adObj.show(activity)
    }

    fun showRewardAd(activity: Activity) {
        check(adObj is RewardedAd)
        // The Google Mobile Ads SDK runs this callback only when the user earns the reward, not on
        // every show.
        adObj.show(activity) {
            adListener.onRewardGained(adObj)
        }
    }

    fun showSplashAd(activity: Activity) {
        check(adObj is AppOpenAd)
        // The callback is set before show so that impression and dismissal reach the listener. A
        // failure to show reports nothing.
        adObj.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                adListener.onAdClosed(adObj)
            }

            override fun onAdFailedToShowFullScreenContent(p0: AdError) {
            }

            override fun onAdImpression() {
                adListener.onAdShowed(adObj)
            }

            override fun onAdShowedFullScreenContent() {
            }
        }
        adObj.show(activity)
    }

}

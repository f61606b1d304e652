/*
 * Shows a loaded ad by checking first its concrete data type and then its integer ad style.
 * AppLovin data takes one branch and Admob data another, and any other AdData subtype throws. Each
 * style either moves the ad's view into the caller's container or asks the ad object to show
 * itself full screen.
 */
package com.cs.bd.ad.manager.extend

import android.view.View
import android.view.ViewGroup
import com.cs.bd.commerce.util.LogUtils

object AdShowUtil {

    const val TAG = "AdShowUtil"

    @JvmStatic
    fun showAd(parameter: AdShowParameter) {
        val adData = parameter.adData
        LogUtils.i(TAG, "开始展示广告")
        if (adData is AppLovinAdData) {
            LogUtils.i(TAG, "AppLovinAdData showAppLovinAd")
            showAppLovinAd(parameter)
        } else {
            // Any data that is neither AppLovin nor Admob fails here instead of being skipped.
            if (adData !is AdmobAdData) throw IllegalStateException()
            LogUtils.i(TAG, "AdmobAdData showAdmobAd")
            showAdmobAd(parameter)
        }
    }

    private fun showAppLovinAd(parameter: AdShowParameter) {
        val adData = parameter.adData as AppLovinAdData
        val container = parameter.container
        when (val adStyle = adData.adStyle) {
            1 -> {
                // Styles 1 and 3 need a container: the bare `container!!` throws
                // NullPointerException when it is null and smart-casts it for the lines below.
                container!!
                // The view is first removed from any earlier parent, because a View can have only
                // one parent and addView would throw otherwise.
                val bannerView = adData.bannerView
                (bannerView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(bannerView)
                container.visibility = View.VISIBLE
            }
            // Styles 2 and 7 both use the same interstitial call, which takes no activity.
            2, 7 -> {
                adData.showInterstitialAd()
            }
            3 -> {
                container!!
                val nativeAdView = adData.nativeAdView
                (nativeAdView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(nativeAdView)
                container.visibility = View.VISIBLE
            }
            4 -> {
                adData.showRewardVideoAd()
            }
            else -> throw IllegalStateException("AdType: $adStyle")
        }
    }

    private fun showAdmobAd(parameter: AdShowParameter) {
        LogUtils.i(TAG, "showAdmobAd")
        val adData = parameter.adData as AdmobAdData
        // The weak reference may already be cleared: interstitial and reward styles then throw on
        // `activity!!`, while style 8 just skips showing.
        val activity = parameter.activityRef.get()
        val container = parameter.container
        when (val adStyle = adData.adStyle) {
            1 -> {
                container!!
                val bannerView = adData.bannerView
                (bannerView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(bannerView)
                container.visibility = View.VISIBLE
            }
            2 -> {
                activity!!
                adData.showInterstitialAd(activity)
            }
            3 -> {
                // Admob native ads are never shown here; this style always throws and points
                // callers to bindNativeAd.
                throw IllegalAccessException("请使用AdmobAdData.bindNativeAd方法展示")
            }
            4 -> {
                activity!!
                adData.showRewardAd(activity)
            }
            8 -> {
                if (activity != null) {
                    adData.showSplashAd(activity)
                }
            }
            else -> throw IllegalStateException("AdType: $adStyle")
        }
    }

}

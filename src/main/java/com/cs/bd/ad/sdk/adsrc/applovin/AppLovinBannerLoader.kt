/*
 * Loads an AppLovin MAX banner for one ad source config. Without an Activity context it fails at
 * once with code -1. Otherwise it builds a MaxAdView and forwards display, hide, click and revenue
 * events to the params' data listener. It then passes the view to the configured banner callback,
 * reports the request and starts loading. A successful load reports a list of the view followed by
 * the MaxAd.
 */
package com.cs.bd.ad.sdk.adsrc.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener

class AppLovinBannerLoader : AdLoader {
    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val mContext = adSrcCfg.adSdkParams.mContext

        if (mContext is Activity) {

            // A missing placement id becomes an empty id here rather than failing early.
            val placementId = adSrcCfg.placementId ?: ""

            val view = MaxAdView(placementId, mContext)
            view.setListener(object : MaxAdViewAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    listener.onSuccess(arrayListOf(view, ad))
                }

                override fun onAdExpanded(ad: MaxAd) {
                }

                override fun onAdCollapsed(ad: MaxAd) {
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdShowed(view)
                }

                override fun onAdHidden(ad: MaxAd) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClosed(view)
                }

                override fun onAdClicked(ad: MaxAd) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClicked(view)
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    listener.onFail(error.code, error.message)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                }
            })

            // Runs before loadAd, so the callback receives the view while it holds no loaded ad
            // yet.
            adSrcCfg.adSdkParams.mAppLovinAdConfig.bannerAdViewCallback.bannerAdViewCreated(view)

            view.setRevenueListener {
                adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdRevenueFetched(it)
            }

            listener.onRequest(adSrcCfg.dataItemBean)
            view.loadAd()

        } else {
            // This path fails without calling onRequest first.
            listener.onFail(-1, "Context must be activity")
        }
    }
}

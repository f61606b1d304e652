/*
 * Loads an AppLovin MAX native ad for an Activity context and reports the rendered view together
 * with its MaxAd. A map shared by all instances and keyed by ad unit id keeps the last loaded ad
 * of each unit. When a new view arrives, the previous ad of that unit is destroyed through the
 * current loader before the new one is stored. Clicks and revenue are forwarded to the params'
 * data listener.
 */
package com.cs.bd.ad.sdk.adsrc.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener

class AppLovinNativeLoader : AdLoader {
    companion object {
        // 每个广告位最近一次加载的广告，新广告加载后销毁旧广告
        val adMap = HashMap<String, MaxAd>()
    }

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {

        val mContext = adSrcCfg.adSdkParams.mContext
        if (mContext is Activity) {
            val adUnitId = adSrcCfg.placementId ?: ""

            val loader = MaxNativeAdLoader(adUnitId, mContext)
            // Assigned only when a load succeeds, so a click reported before that passes null.
            var nativeAdView: MaxNativeAdView? = null
            loader.setNativeAdListener(object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(element: MaxNativeAdView?, ad: MaxAd?) {
                    // A null view fails the request with code -1 even when an ad object is
                    // present.
                    element?.also {
                        adMap[adUnitId]?.also { ad ->
                            loader.destroy(ad)
                        }
                        ad?.also {
                            adMap[adUnitId] = it
                        }
                        nativeAdView = it
                        listener.onSuccess(arrayListOf(it, ad))
                    } ?: listener.onFail(-1, "native ad view is null.")
                }

                override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    // A null error falls back to code -1 and a generic message.
                    val code = error?.code ?: -1
                    val message = error?.message ?: "unknown error."
                    listener.onFail(code, message)
                }

                override fun onNativeAdClicked(ad: MaxAd) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClicked(nativeAdView)
                }
            })

            loader.setRevenueListener {
                adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdRevenueFetched(it)
            }

            listener.onRequest(adSrcCfg.dataItemBean)
            loader.loadAd()

        } else {
            // This path fails without calling onRequest first.
            listener.onFail(-1, "Context must be activity")
        }


    }


}

/*
 * Loads an AppLovin MAX interstitial when the params carry an Activity context, and fails with
 * code -1 otherwise. The listener reports a successful load as a list of the interstitial object
 * and the MaxAd. Show, hide and click events are forwarded to the params' data listener with the
 * interstitial object. Revenue is forwarded as it arrives. The request is reported just before
 * loadAd starts.
 */
package com.cs.bd.ad.sdk.adsrc.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener

class AppLovinInterstitialLoader : AdLoader {
    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val mContext = adSrcCfg.adSdkParams.mContext

        if (mContext is Activity) {
            // A null placement id falls back to an empty id.
            val placementId = adSrcCfg.placementId ?: ""
            val interstitialAd = MaxInterstitialAd(placementId, mContext as Activity)
            interstitialAd.setListener(object : MaxAdListener {
                override fun onAdDisplayed(ad: MaxAd) {

                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdShowed(interstitialAd)
                }

                override fun onAdLoaded(ad: MaxAd) {
                    listener.onSuccess(arrayListOf(interstitialAd, ad))

                }

                override fun onAdHidden(ad: MaxAd) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClosed(interstitialAd)
                }

                override fun onAdClicked(ad: MaxAd) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClicked(interstitialAd)
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    listener.onFail(error.code, error.message)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

                }
            })

            interstitialAd.setRevenueListener {
                adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdRevenueFetched(it)
            }

            listener.onRequest(adSrcCfg.dataItemBean)
            interstitialAd.loadAd()

        } else {
            listener.onFail(-1, "Context must be activity")
        }


    }
}

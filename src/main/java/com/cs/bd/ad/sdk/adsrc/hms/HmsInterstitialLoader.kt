/*
 * Loads an HMS interstitial ad for the configured placement and forwards its events. Each load
 * call builds a new InterstitialAd from the context in sdkParams. Load success and failure reach
 * the per-call IAdLoadListener, while impression, click and close go to mLoadAdvertDataListener.
 * Opened and leave events are ignored.
 */
package com.cs.bd.ad.sdk.adsrc.hms

import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.InterstitialAd

public class HmsInterstitialLoader : AdLoader {

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val sdkParams = adSrcCfg.adSdkParams
        val context = sdkParams.mContext
        val unitId = adSrcCfg.placementId ?: ""
        // Each call makes a fresh ad object, so the listener set below reports on this request's
        // ad.
        val ad = InterstitialAd(context)
        ad.adId = unitId

        ad.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                listener.onSuccess(listOf(ad))
            }

            override fun onAdFailed(errorCode: Int) {
                listener.onFail(errorCode, "HmsInterstitialLoader onAdFailed: $errorCode")
            }

            override fun onAdImpression() {
                sdkParams.mLoadAdvertDataListener.onAdShowed(ad)
            }

            override fun onAdClicked() {
                sdkParams.mLoadAdvertDataListener.onAdClicked(ad)
            }

            override fun onAdOpened() {
            }

            override fun onAdLeave() {
            }

            override fun onAdClosed() {
                sdkParams.mLoadAdvertDataListener.onAdClosed(ad)
            }

        })

        ad.loadAd(AdParam.Builder().build())
    }
}

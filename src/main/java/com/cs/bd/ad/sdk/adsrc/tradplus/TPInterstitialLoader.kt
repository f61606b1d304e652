/*
 * Loads one TradPlus interstitial for the configured placement and bridges its callbacks: the load
 * outcome reaches the IAdLoadListener passed to load, while impression, click and close events
 * reach mLoadAdvertDataListener along with the TPInterstitial instance.
 */
package com.cs.bd.ad.sdk.adsrc.tradplus

import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.open.interstitial.InterstitialAdListener
import com.tradplus.ads.open.interstitial.TPInterstitial

/**
 * 广告源(TradPlus) - Interstitial加载实现
 */
class TPInterstitialLoader : AdLoader {

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val mContext = adSrcCfg.adSdkParams.mContext
        val adPosContent = adSrcCfg.placementId ?: ""

        // If placementId is null or empty no interstitial is created and no callback of either
        // listener fires.
        if (adPosContent != "") {
            val mInterstitialAd = TPInterstitial(mContext, adPosContent, false)
            // InterstitialAdListener is implemented as an interface here, and its failure callback
            // is onAdFailed rather than onAdLoadFailed.
            mInterstitialAd.setAdListener(object : InterstitialAdListener {
                override fun onAdLoaded(adInfo: TPAdInfo) {
                    // The success list holds two entries: the TPInterstitial and its TPAdInfo.
                    listener.onSuccess(ArrayList<Any>().apply {
                        add(mInterstitialAd)
                        add(adInfo)
                    })
                }

                override fun onAdFailed(adError: TPAdError) {
                    listener.onFail(adError.errorCode, adError.errorMsg)
                }

                override fun onAdImpression(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdShowed(mInterstitialAd)
                }

                override fun onAdClicked(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClicked(mInterstitialAd)
                }

                override fun onAdClosed(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClosed(mInterstitialAd)
                }
            })
            mInterstitialAd.loadAd()
        }
    }
}

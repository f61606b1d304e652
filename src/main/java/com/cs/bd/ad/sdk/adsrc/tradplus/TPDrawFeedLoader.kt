/*
 * Requests draw-style native ads from TradPlus through a TPNative and relays its callbacks: the
 * load outcome goes to the IAdLoadListener given to load, and impression, click and close events
 * go to mLoadAdvertDataListener with the TPNative itself as the ad.
 */
package com.cs.bd.ad.sdk.adsrc.tradplus

import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.base.bean.TPBaseAd
import com.tradplus.ads.open.nativead.NativeAdListener
import com.tradplus.ads.open.nativead.TPNative

/**
 * 广告源(TradPlus) - Draw Feed加载实现
 */
class TPDrawFeedLoader : AdLoader {

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val mContext = adSrcCfg.adSdkParams.mContext
        val adPosContent = adSrcCfg.placementId ?: ""

        // An absent or empty placementId skips the request entirely, leaving both listeners
        // uncalled.
        if (adPosContent != "") {
            val mNativeAd = TPNative(mContext, adPosContent, false)
            mNativeAd.setAdListener(object : NativeAdListener() {
                override fun onAdLoaded(adInfo: TPAdInfo?, nativeAd: TPBaseAd?) {
                    // Success delivers a three-element list whose entries may be null: the
                    // TPNative's drawNativeAdList, then the TPAdInfo and TPBaseAd from the
                    // callback.
                    listener.onSuccess(ArrayList<Any?>().apply {
                        add(mNativeAd.drawNativeAdList)
                        add(adInfo)
                        add(nativeAd)
                    })
                }

                // Failure forwards the TradPlus error code and message unchanged.
                override fun onAdLoadFailed(adError: TPAdError) {
                    listener.onFail(adError.errorCode, adError.errorMsg)
                }

                override fun onAdImpression(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdShowed(mNativeAd)
                }

                override fun onAdClicked(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClicked(mNativeAd)
                }

                override fun onAdClosed(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClosed(mNativeAd)
                }
            })
            mNativeAd.loadAd()
        }
    }
}

/*
 * Loads a single TradPlus native ad through TPNative for the configured placement; the load
 * outcome goes to the IAdLoadListener passed to load, and impression, click and close events go to
 * mLoadAdvertDataListener with the TPNative as the ad.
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
 * 广告源(TradPlus) - Native加载实现
 */
class TPNativeLoader : AdLoader {

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val mContext = adSrcCfg.adSdkParams.mContext
        val adPosContent = adSrcCfg.placementId ?: ""

        // When placementId is null or empty nothing is requested and neither listener is called.
        if (adPosContent != "") {
            val mNativeAd = TPNative(mContext, adPosContent, false)
            mNativeAd.setAdListener(object : NativeAdListener() {
                override fun onAdLoaded(adInfo: TPAdInfo?, nativeAd: TPBaseAd?) {
                    // Success delivers three entries that may be null: the TPNative's current
                    // nativeAd, then the TPAdInfo and TPBaseAd from the callback.
                    listener.onSuccess(ArrayList<Any?>().apply {
                        add(mNativeAd.nativeAd)
                        add(adInfo)
                        add(nativeAd)
                    })
                }

                // Failure passes the TradPlus error code and message through unchanged.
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

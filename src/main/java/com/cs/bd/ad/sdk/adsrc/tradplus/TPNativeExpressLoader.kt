/*
 * Collects up to a configured number of TradPlus native ads by calling loadAd on the same TPNative
 * again after each success, then reports them together. adData and loadAdNum are captured by the
 * listener, so each onAdLoaded appends one ad and decides whether to request another. Impression,
 * click and close events go to mLoadAdvertDataListener with the TPNative, not an individual ad.
 */
package com.cs.bd.ad.sdk.adsrc.tradplus

import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import com.cs.bd.commerce.util.LogUtils
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.base.bean.TPBaseAd
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd
import com.tradplus.ads.open.nativead.NativeAdListener
import com.tradplus.ads.open.nativead.TPNative
import java.util.ArrayList
import java.util.Collections

/**
 * 广告源(TradPlus) - Native Express加载实现
 */
class TPNativeExpressLoader : AdLoader {

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val mContext = adSrcCfg.adSdkParams.mContext
        val config = adSrcCfg.adSdkParams.mTradPlusAdConfig
        // Without a TradPlus config the count is 1; a count of 0 or less also behaves like 1,
        // because the check after the first ad already fails.
        val maxAdCount = config?.maxNativeExpressAdCount ?: 1
        LogUtils.i("TPNativeExpressLoader maxAdCount: $maxAdCount")
        val adPosContent = adSrcCfg.placementId ?: ""

        if (adPosContent != "") {
            val adData = arrayListOf<TPCustomNativeAd>()
            var loadAdNum = 0
            val mNativeAd = TPNative(mContext, adPosContent, false)
            mNativeAd.setAdListener(object : NativeAdListener() {
                // Keeps loading until maxAdCount ads are collected
                override fun onAdLoaded(adInfo: TPAdInfo?, nativeAd: TPBaseAd?) {
                    adData.add(mNativeAd.nativeAd)
                    loadAdNum += 1
                    // With maxAdCount 3, the first two successes trigger another loadAd, and the
                    // third reports a list holding the three collected ads plus the TPAdInfo and
                    // TPBaseAd of that last load.
                    if (loadAdNum < maxAdCount) {
                        mNativeAd.loadAd()
                    } else {
                        listener.onSuccess(ArrayList<Any?>().apply {
                            add(adData)
                            add(adInfo)
                            add(nativeAd)
                        })
                    }
                }

                override fun onAdLoadFailed(adError: TPAdError) {
                    // A failure with nothing collected is passed on; otherwise the ads gathered so
                    // far succeed as a one-element list holding only adData, without the info
                    // entries.
                    if (adData.isEmpty()) {
                        listener.onFail(adError.errorCode, adError.errorMsg)
                    } else {
                        listener.onSuccess(Collections.singletonList<Any>(adData))
                    }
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

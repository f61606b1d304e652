/*
 * Loads one TradPlus banner for the configured placement and adapts its callbacks: the load
 * outcome goes to the IAdLoadListener passed to load, while impression, click and close events go
 * to mLoadAdvertDataListener along with the TPBanner instance.
 */
package com.cs.bd.ad.sdk.adsrc.tradplus

import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.open.banner.BannerAdListener
import com.tradplus.ads.open.banner.TPBanner

/**
 * 广告源(TradPlus) - Banner加载实现
 */
class TPBannerLoader : AdLoader {

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val mContext = adSrcCfg.adSdkParams.mContext
        val adPosContent = adSrcCfg.placementId ?: ""

        // A null or empty placementId falls through to an empty string, so no banner is created
        // and neither listener is ever called.
        if (adPosContent != "") {
            val mBannerAd = TPBanner(mContext)
            mBannerAd.setAdListener(object : BannerAdListener() {
                override fun onAdLoaded(adInfo: TPAdInfo) {
                    // Success hands over a two-element list, the banner object first and its
                    // TPAdInfo second.
                    listener.onSuccess(ArrayList<Any>().apply {
                        add(mBannerAd)
                        add(adInfo)
                    })
                }

                override fun onAdLoadFailed(adError: TPAdError) {
                    listener.onFail(adError.errorCode, adError.errorMsg)
                }

                override fun onAdImpression(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdShowed(mBannerAd)
                }

                override fun onAdClicked(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClicked(mBannerAd)
                }

                override fun onAdClosed(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClosed(mBannerAd)
                }
            })
            // Here the placement ID goes to loadAd, not to the constructor as in the other
            // TradPlus loaders.
            mBannerAd.loadAd(adPosContent)
        }
    }
}

/*
 * Loads one TradPlus rewarded video for the configured placement and relays its callbacks: the
 * load outcome goes to the IAdLoadListener given to load, impression, click and close go to
 * mLoadAdvertDataListener with the TPReward instance, and reward grants go there too.
 */
package com.cs.bd.ad.sdk.adsrc.tradplus

import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.open.reward.RewardAdListener
import com.tradplus.ads.open.reward.TPReward

/**
 * 广告源(TradPlus) - Reward加载实现
 */
class TPRewardLoader : AdLoader {

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val mContext = adSrcCfg.adSdkParams.mContext
        val adPosContent = adSrcCfg.placementId ?: ""

        // A null or empty placementId means no TPReward is created and no callback ever fires.
        if (adPosContent != "") {
            val mRewardVideoAd = TPReward(mContext, adPosContent, false)
            mRewardVideoAd.setAdListener(object : RewardAdListener {
                override fun onAdLoaded(adInfo: TPAdInfo) {
                    // Success hands over a two-element list: the TPReward first, then its
                    // TPAdInfo.
                    listener.onSuccess(ArrayList<Any>().apply {
                        add(mRewardVideoAd)
                        add(adInfo)
                    })
                }

                override fun onAdFailed(adError: TPAdError) {
                    listener.onFail(adError.errorCode, adError.errorMsg)
                }

                override fun onAdImpression(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdShowed(mRewardVideoAd)
                }

                override fun onAdClicked(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClicked(mRewardVideoAd)
                }

                override fun onAdClosed(adInfo: TPAdInfo) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClosed(mRewardVideoAd)
                }

                // Unlike the other events, the reward callback forwards the possibly-null TPAdInfo
                // to onRewardGained instead of the ad object.
                override fun onAdReward(adInfo: TPAdInfo?) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onRewardGained(adInfo)
                }
            })
            mRewardVideoAd.loadAd()
        }
    }
}

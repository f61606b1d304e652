/*
 * Loads an HMS rewarded ad and reports both its load result and its playback events. A
 * RewardAdListener set on the ad sends rewards, opening and closing to mLoadAdvertDataListener,
 * and sends load outcomes to the per-call listener. The RewardAdLoadListener passed to loadAd also
 * reports load outcomes to that same listener. Started, completed and left-app events are ignored.
 */
package com.cs.bd.ad.sdk.adsrc.hms

import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.reward.Reward
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdListener
import com.huawei.hms.ads.reward.RewardAdLoadListener

public class HmsRewardLoader : AdLoader {
    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val sdkParams = adSrcCfg.adSdkParams
        val context = sdkParams.mContext
        val unitId = adSrcCfg.placementId ?: ""
        val ad = RewardAd(context, unitId)
        ad.setRewardAdListener(object : RewardAdListener {
            override fun onRewarded(p0: Reward) {
                // The SDK's Reward object is passed on as received.
                sdkParams.mLoadAdvertDataListener.onRewardGained(p0)
            }

            override fun onRewardAdClosed() {
                sdkParams.mLoadAdvertDataListener.onAdClosed(ad)
            }

            override fun onRewardAdFailedToLoad(p0: Int) {
                listener.onFail(p0, "onRewardAdFailedToLoad: $p0")
            }

            override fun onRewardAdLoaded() {
                listener.onSuccess(listOf(ad))
            }

            override fun onRewardAdOpened() {
                // For this ad type, the opened event is what counts as the ad being shown.
                sdkParams.mLoadAdvertDataListener.onAdShowed(ad)
            }

            override fun onRewardAdStarted() {
            }

            override fun onRewardAdCompleted() {
            }

            override fun onRewardAdLeftApp() {
            }
        })
        // The listener given here receives the load result for this loadAd call.
        ad.loadAd(AdParam.Builder().build(), object : RewardAdLoadListener() {
            override fun onRewardedLoaded() {
                listener.onSuccess(listOf(ad))
            }

            override fun onRewardAdFailedToLoad(p0: Int) {
                listener.onFail(p0, "onRewardAdFailedToLoad: $p0")
            }

        })
    }
}

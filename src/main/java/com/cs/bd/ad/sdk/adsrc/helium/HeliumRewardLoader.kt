/*
 * Loads one rewarded ad from the Helium SDK and relays its events. The ad is kept in a field,
 * created with an anonymous SDK listener and then loaded. Caching success or failure goes to the
 * load listener. Show, close and reward events go to the advert-data listener held in the ad SDK
 * params, and show and close are passed on only when the SDK reports no error.
 */
package com.cs.bd.ad.sdk.adsrc.helium

import android.app.Activity
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumRewardedAd
import com.chartboost.heliumsdk.ad.HeliumRewardedAdListener
import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import java.util.HashMap

class HeliumRewardLoader : AdLoader {

    private lateinit var rewardAd: HeliumRewardedAd

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val context = adSrcCfg.getAdSdkParams().mContext
        // Any context that is not an Activity fails with code -1, and nothing is loaded.
        if (context is Activity) {
            rewardAd = HeliumRewardedAd(adSrcCfg.placementId ?: "",
                object : HeliumRewardedAdListener {
                    override fun didReceiveWinningBid(placementId: String, hashMap: HashMap<String, String>) {

                    }

                    // On success the load listener gets a one-element list holding this ad;
                    // otherwise it gets the SDK error's code and message.
                    override fun didCache(placementId: String, error: HeliumAdError?) {
                        if (error == null) {
                            listener.onSuccess(listOf(rewardAd))
                        } else {
                            listener.onFail(error.code, error.message)
                        }
                    }

                    override fun didShow(placementId: String, error: HeliumAdError?) {
                        if (error == null) {
                            adSrcCfg.getAdSdkParams().mLoadAdvertDataListener
                                .onAdShowed(rewardAd)
                        }
                    }

                    override fun didClose(placementId: String, error: HeliumAdError?) {
                        if (error == null) {
                            adSrcCfg.getAdSdkParams().mLoadAdvertDataListener
                                .onAdClosed(rewardAd)
                        }
                    }

                    // This calls onRewardGained whatever the reward string holds; the string
                    // itself is not passed on.
                    override fun didReceiveReward(placementId: String, reward: String) {
                        adSrcCfg.getAdSdkParams().mLoadAdvertDataListener
                            .onRewardGained(rewardAd)
                    }
                })
            rewardAd.load()
        } else {
            listener.onFail(-1, "Context must be activity")
        }
    }
}

/*
 * Loads an AppLovin MAX rewarded ad for an Activity context, and fails with code -1 otherwise.
 * MaxRewardedAd.getInstance hands back a shared object per ad unit, so the listener set here
 * replaces one set by an earlier load of the same unit. Show, hide, click and revenue events are
 * forwarded to the params' data listener. So are video start, video completion and the reward
 * grant, each passing the rewarded ad object rather than the MaxAd. The request is reported before
 * loadAd starts.
 */
package com.cs.bd.ad.sdk.adsrc.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener

class AppLovinRewardLoader : AdLoader {
    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val mContext = adSrcCfg.adSdkParams.mContext
        if (mContext is Activity) {

            val placementId = adSrcCfg.placementId ?: ""

            val rewardAd = MaxRewardedAd.getInstance(placementId, mContext as Activity)
            rewardAd.setListener(object : MaxRewardedAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    // The success list holds the rewarded ad object first and the MaxAd second,
                    // matching the other MAX loaders.
                    listener.onSuccess(arrayListOf(rewardAd, ad))
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdShowed(rewardAd)
                }

                override fun onAdHidden(ad: MaxAd) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClosed(rewardAd)
                }

                override fun onAdClicked(ad: MaxAd) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdClicked(rewardAd)
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    listener.onFail(error.code, error.message)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

                }

                override fun onRewardedVideoStarted(ad: MaxAd?) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onVideoPlayStart(rewardAd)
                }

                override fun onRewardedVideoCompleted(ad: MaxAd?) {
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onVideoPlayFinish(rewardAd)
                }

                // Only the grant itself is forwarded; the reward amount and label in MaxReward are
                // not passed on.
                override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {

                    // Rewarded ad was displayed and user should receive the reward
                    adSrcCfg.adSdkParams.mLoadAdvertDataListener.onRewardGained(rewardAd)
                }
            })

            rewardAd.setRevenueListener {
                adSrcCfg.adSdkParams.mLoadAdvertDataListener.onAdRevenueFetched(it)
            }

            listener.onRequest(adSrcCfg.dataItemBean)
            rewardAd.loadAd()

        } else {
            // This path fails without calling onRequest first.
            listener.onFail(-1, "Context must be activity")
        }

    }


}

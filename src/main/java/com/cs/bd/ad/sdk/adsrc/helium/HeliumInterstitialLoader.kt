/*
 * Loads one interstitial ad from the Helium SDK and relays its events. Caching results go to the
 * load listener passed to load. Show and close events without an error go to the advert-data
 * listener in the ad SDK params. The ad is stored in the field before load is called, because the
 * callbacks refer to it through that field.
 */
package com.cs.bd.ad.sdk.adsrc.helium

import android.app.Activity
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumInterstitialAd
import com.chartboost.heliumsdk.ad.HeliumInterstitialAdListener
import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import java.util.HashMap

class HeliumInterstitialLoader : AdLoader {

    private lateinit var interstitialAd: HeliumInterstitialAd

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val context = adSrcCfg.getAdSdkParams().mContext
        // Only an Activity context goes on; any other context fails with code -1 before an ad
        // object exists.
        if (context is Activity) {
            // A null placement id is passed on as an empty string instead of failing here.
            interstitialAd = HeliumInterstitialAd(adSrcCfg.placementId ?: "",
                object : HeliumInterstitialAdListener {
                    override fun didReceiveWinningBid(placementId: String, hashMap: HashMap<String, String>) {
                    }

                    // On failure, the SDK error's code and message are handed to the load listener
                    // unchanged.
                    override fun didCache(placementId: String, error: HeliumAdError?) {
                        if (error == null) {
                            listener.onSuccess(listOf(interstitialAd))
                        } else {
                            listener.onFail(error.code, error.message)
                        }
                    }

                    // Show and close events that carry an error are dropped without notifying
                    // anyone.
                    override fun didShow(placementId: String, error: HeliumAdError?) {
                        if (error == null) {
                            adSrcCfg.getAdSdkParams().mLoadAdvertDataListener
                                .onAdShowed(interstitialAd)
                        }
                    }

                    override fun didClose(placementId: String, error: HeliumAdError?) {
                        if (error == null) {
                            adSrcCfg.getAdSdkParams().mLoadAdvertDataListener
                                .onAdClosed(interstitialAd)
                        }
                    }
                })
            interstitialAd.load()
        } else {
            listener.onFail(-1, "Context must be activity")
        }
    }
}

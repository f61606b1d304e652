/*
 * Loads one banner ad from the Helium SDK for a configured placement and reports the result
 * through the given load listener. The ad is built with an anonymous SDK listener, stored in a
 * field and then asked to load. When the SDK finishes caching, success or failure goes to the load
 * listener. Later show and close events go to the advert-data listener held in the ad SDK params.
 */
package com.cs.bd.ad.sdk.adsrc.helium

import android.app.Activity
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener
import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import java.util.HashMap

class HeliumBannerLoader : AdLoader {

    private lateinit var bannerAd: HeliumBannerAd

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val context = adSrcCfg.getAdSdkParams().mContext
        // A context that is not an Activity ends the load at once with code -1, and no ad is
        // created.
        if (context is Activity) {
            bannerAd = HeliumBannerAd(context, adSrcCfg.placementId ?: "",
                adSrcCfg.adSdkParams.mHeliumAdConfig.bannerSize, object : HeliumBannerAdListener {
                    override fun didReceiveWinningBid(placementId: String, hashMap: HashMap<String, String>) {
                    }

                    // A null error means the ad cached; the load listener then gets a one-element
                    // list holding this ad.
                    override fun didCache(placementId: String, error: HeliumAdError?) {
                        if (error == null) {
                            listener.onSuccess(listOf(bannerAd))
                        } else {
                            listener.onFail(error.code, error.message)
                        }
                    }

                    override fun didShow(placementId: String, error: HeliumAdError?) {
                        if (error == null) {
                            adSrcCfg.getAdSdkParams().mLoadAdvertDataListener
                                .onAdShowed(bannerAd)
                        }
                    }

                    override fun didClose(placementId: String, error: HeliumAdError?) {
                        if (error == null) {
                            adSrcCfg.getAdSdkParams().mLoadAdvertDataListener
                                .onAdClosed(bannerAd)
                        }
                    }
                })
            // This is called only after the field is assigned, so callbacks that read the field
            // find it initialized.
            bannerAd.load()
        } else {
            listener.onFail(-1, "Context must be activity")
        }
    }
}

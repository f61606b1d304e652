/*
 * Loads an HMS banner ad for a placement and passes its callbacks to the app's two listeners. The
 * load runs in a block posted to a main-thread Handler. It reuses a BannerView supplied in
 * mHmsAdConfig, or else builds a smart-size BannerView from a live Activity context. Load results
 * go to the per-call IAdLoadListener, while impression, click and close events go to
 * sdkParams.mLoadAdvertDataListener.
 */
package com.cs.bd.ad.sdk.adsrc.hms

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.BannerAdSize
import com.huawei.hms.ads.banner.BannerView

public class HmsBannerLoader : AdLoader {

    /**
     * Bound to the main looper, so each posted load runs on the UI thread whatever thread calls
     * load.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        // The banner view is created and loaded on the main thread
        handler.post {
            val sdkParams = adSrcCfg.adSdkParams
            val context = sdkParams.mContext
            val adParam = AdParam.Builder().build()
            // A missing placement id becomes an empty string, and the load goes on.
            val unitId = adSrcCfg.placementId ?: ""
            var ad = sdkParams.mHmsAdConfig?.bannerView
            if (ad == null) {
                // Building a new view needs a live Activity. A non-Activity context, or one that
                // is destroyed or finishing, fails the request with code 21, and nothing is
                // loaded.
                if (context !is Activity || context.isDestroyed || context.isFinishing) {
                    listener.onFail(
                        21,
                        "HmsBannerLoader bannerView == null时，context需要activity而且存活"
                    )
                    // Returns only from the posted block, so no listener is attached and no load
                    // starts.
                    return@post
                }
                ad = BannerView(context)
                ad.setBannerAdSize(BannerAdSize.BANNER_SIZE_SMART)
            }
            ad.adId = unitId
            ad.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // Load success and failure go to the per-request listener; display events go
                    // to mLoadAdvertDataListener.
                    listener.onSuccess(listOf(ad))
                }

                override fun onAdFailed(errorCode: Int) {
                    listener.onFail(errorCode, "HmsBannerLoader onAdFailed: $errorCode")
                }

                override fun onAdImpression() {
                    sdkParams.mLoadAdvertDataListener.onAdShowed(ad)
                }

                override fun onAdClicked() {
                    sdkParams.mLoadAdvertDataListener.onAdClicked(ad)
                }

                override fun onAdLeave() {
                }

                override fun onAdClosed() {
                    sdkParams.mLoadAdvertDataListener.onAdClosed(ad)
                }
            })
            ad.loadAd(AdParam.Builder().build())
        }

    }
}

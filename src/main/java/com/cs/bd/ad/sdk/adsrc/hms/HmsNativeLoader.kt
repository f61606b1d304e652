/*
 * Loads an HMS native ad through a NativeAdLoader and routes its callbacks. The
 * NativeAdConfiguration builder comes from mHmsAdConfig when it is given; otherwise a default one
 * is used. The loaded NativeAd reaches this code through the native-loaded callback, which stores
 * it in the local ad variable. The AdListener callbacks then read that variable and pass it on.
 */
package com.cs.bd.ad.sdk.adsrc.hms

import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.nativead.NativeAd
import com.huawei.hms.ads.nativead.NativeAdConfiguration
import com.huawei.hms.ads.nativead.NativeAdLoader

public class HmsNativeLoader : AdLoader {
    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val sdkParams = adSrcCfg.adSdkParams
        val context = sdkParams.mContext
        val unitId = adSrcCfg.placementId ?: ""
        val hmsAdConfig = sdkParams.mHmsAdConfig
        // Starts as null and is set only when the SDK hands over the NativeAd. Every callback
        // below reads this shared variable, so each one passes whatever it holds at that moment.
        var ad: NativeAd? = null
        // A caller-supplied builder lets the app set native options; otherwise the defaults are
        // used.
        val builder = hmsAdConfig?.nativeAdConfigBuilder ?: NativeAdConfiguration.Builder()
        val adLoader = NativeAdLoader.Builder(context, unitId)
            .setNativeAdOptions(builder.build())
            .setNativeAdLoadedListener { ad = it }
            .setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    listener.onSuccess(listOf(ad))
                }

                override fun onAdFailed(errorCode: Int) {
                    listener.onFail(errorCode, "HmsNativeLoader onAdFailed: $errorCode")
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
            }).build()
        adLoader.loadAd(AdParam.Builder().build())
    }
}

/*
 * Requests an HMS splash ad into a SplashView that the caller must supply through mHmsAdConfig.
 * Without that view, the request fails at once with code 21. Otherwise a load listener reports
 * success, failure and dismissal, and a display listener reports show and click. Both listeners
 * pass the SplashView itself as the ad object.
 */
package com.cs.bd.ad.sdk.adsrc.hms

import com.cs.bd.ad.sdk.adsrc.AdLoader
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.splash.SplashAdDisplayListener
import com.huawei.hms.ads.splash.SplashView

public class HmsSplashLoader : AdLoader {

    override fun load(adSrcCfg: AdSrcCfg, listener: IAdLoadListener) {
        val sdkParams = adSrcCfg.adSdkParams
        val context = sdkParams.mContext
        val unitId = adSrcCfg.placementId ?: ""
        val hmsAdConfig = sdkParams.mHmsAdConfig
        // The splash SDK loads into an existing view, so this code never creates one. The return
        // exits load itself, not just the run block.
        val splashView = hmsAdConfig?.splashView ?: run {
            listener.onFail(
                21,
                "HMSSplashLoader广告需要HmsAdConfig的splashView参数，并客户端添加到view才能请求！"
            )
            return
        }
        val adLoadListener: SplashView.SplashAdLoadListener = object : SplashView.SplashAdLoadListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                listener.onFail(errorCode, "onAdFailedToLoad: $errorCode")
            }

            override fun onAdLoaded() {
                listener.onSuccess(listOf(splashView))
            }

            override fun onAdDismissed() {
                sdkParams.mLoadAdvertDataListener.onAdClosed(splashView)
            }

        }
        splashView.setAdDisplayListener(object : SplashAdDisplayListener() {
            override fun onAdShowed() {
                sdkParams.mLoadAdvertDataListener.onAdShowed(splashView)
            }

            override fun onAdClick() {
                sdkParams.mLoadAdvertDataListener.onAdClicked(splashView)
            }
        })
        // The orientation comes from the same config object that supplied the view.
        splashView.load(unitId, sdkParams.mHmsAdConfig.splashOrientation, AdParam.Builder().build(), adLoadListener)
    }

}

/*
 * Loads a vertical full-screen video ad through TTAdSdk and shows it on an Activity. Both the load
 * callback and the cached callback pass their ad to handleAd, which stores only the first non-null
 * ad and calls onFinish once. showAdInternal needs that stored ad. It attaches an interaction
 * listener that forwards show, click and close to the outer listener saved during load, then
 * starts the full-screen display.
 */
package com.torvetec.module.ad.platforms.gromore

import android.app.Activity
import android.content.Context
import android.util.Size
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.cs.bd.ad.params.OuterAdLoader.OuterSdkAdSourceListener
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.util.StopWatchLogger

class GromoreInterstitialAd(activity: Activity, index: Int, adRealId: String) :
    GroMoreBaseAd(
        activity, index, adRealId, "Inter"
    ) {

    /**
     * Holds the first non-null ad from the load or cache callback and is not cleared anywhere in
     * this class.
     */
    private var fullScreenAd: TTFullScreenVideoAd? = null
    private var listener: OuterSdkAdSourceListener? = null

    override fun loadAdInternal(
        outerAdListener: OuterSdkAdSourceListener,
        offsetY: Int,
        size: Size?,
    ) {
        this.listener = outerAdListener

        // The slot uses LOAD type and orientation 1, which the log below labels Vertical; no size
        // is set, unlike the feed slot.
        val slot = AdSlot.Builder()
            .setCodeId(adRealId)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setOrientation(1)
            .build()

        logLoadInfo("Start")
        logLoadInfo("RealId     : [$adRealId]")
        logLoadInfo("LoadType   : [Load]")
        logLoadInfo("Orientation: [Vertical]")

        val stopWatch = StopWatchLogger(logTag)
        val loader = TTAdSdk.getAdManager().createAdNative(activity)

        loader.loadFullScreenVideoAd(
            slot,
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String) {
                    logLoadError("[onError] $code - $message")
                    stopWatch.logElapsed("Load")
                    // The SDK error code reaches the outer listener unchanged.
                    outerAdListener.onException(code)
                }

                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                    logLoadInfo("[onFullScreenVideoAdLoad]")
                    stopWatch.logElapsed("Load")
                    // The load and cached callbacks both end here, so when both arrive, the first
                    // one with an ad decides the result.
                    handleAd(ad)
                }

                override fun onFullScreenVideoCached() {

                }

                override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                    logLoadInfo("[onFullScreenVideoCached]")
                    stopWatch.logElapsed("Cache")
                    handleAd(ad)

                }

                // Later calls and null ads are ignored without any callback, so a load that only
                // ever yields null never reaches onFinish or onException.
                private fun handleAd(ad: TTFullScreenVideoAd?) {
                    if (fullScreenAd == null && ad != null) {
                        fullScreenAd = ad
                        outerAdListener.onFinish(
                            SdkAdSourceAdInfoBean().apply {
                                addAdViewList(adRealId, listOf(this@GromoreInterstitialAd))
                            }
                        )
                    }
                }
            }
        )
    }

    override fun showAdInternal(
        context: Context,
        adProvider: AdCache,
        adVirtualId: String,
        layout: FrameLayout?,
    ): Boolean {
        // Unlike the feed ad, the AdCache listener is not replaced here; it is used only to report
        // precondition failures.
        val eventListener = adProvider.getListener(adVirtualId)

        val activity = context as? Activity
        if (activity == null) {
            eventListener?.onAdFailed(-1200, "上下文异常")
            return false
        }

        val ad = fullScreenAd
        if (ad == null) {
            eventListener?.onAdFailed(21, "没有广告对象")
            return false
        }

        // The listener is set before showFullScreenVideoAd so that the show event reaches it.
        ad.setFullScreenVideoAdInteractionListener(
            object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                override fun onAdShow() {
                    logShowInfo("[onAdShow]")
                    listener?.onAdShowed(ad)
                }

                override fun onAdVideoBarClick() {
                    logShowInfo("[onAdVideoBarClick]")
                    listener?.onAdClicked(ad)
                }

                override fun onAdClose() {
                    logShowInfo("[onAdClose]")
                    listener?.onAdClosed(ad)
                }

                // Completion and skip are only logged and are not forwarded to the outer listener.
                override fun onVideoComplete() {
                    logShowInfo("[onVideoComplete]")
                }

                override fun onSkippedVideo() {
                    logShowInfo("[onSkippedVideo]")
                }
            }
        )

        // Returning true means the show call was made; its effects arrive through the listener
        // above.
        ad.showFullScreenVideoAd(activity)
        return true
    }
}

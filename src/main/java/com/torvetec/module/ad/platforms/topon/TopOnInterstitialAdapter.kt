/*
 * Wraps a TopOn interstitial so it can be loaded and shown through the AbstractTopOnAd contract.
 * loadAdInternal creates an ATInterstitial, attaches a listener and a size hint, and starts the
 * load. The listener forwards load results and click, show and close events to the caller's
 * OuterSdkAdSourceListener. On success it hands back this adapter itself inside an
 * SdkAdSourceAdInfoBean, and the caller later calls showAdInternal on it. The interstitial field
 * is set during load and read by isAdReady and showAdInternal, so a show can only succeed after a
 * load has created an instance.
 */
package com.torvetec.module.ad.platforms.topon

import android.app.Activity
import android.content.Context
import android.util.Size
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.cs.bd.ad.params.OuterAdLoader.OuterSdkAdSourceListener
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.util.StopWatchLogger

/**
 * TopOn 插屏广告适配器
 *
 * 功能：
 * - 加载并展示插屏广告
 * - 处理展示回调事件
 */
class TopOnInterstitialAdapter(
    activity: Activity,
    outerSlotId: Int,
    adRealId: String,
) : AbstractTopOnAd(activity, outerSlotId, adRealId) {

    /**
     * Null until loadAdInternal runs; each later load replaces it with a fresh instance.
     */
    private var interstitial: ATInterstitial? = null

    /**
     * 检查广告是否就绪
     */
    override fun isAdReady(): Boolean {
        // Returns false while no instance exists, so a show attempted before any load fails the
        // readiness check.
        return interstitial?.checkAdStatus()?.isReady ?: false
    }

    /**
     * 加载插屏广告
     */
    override fun loadAdInternal(
        listener: OuterSdkAdSourceListener,
        recommendViewWidthDpi: Int,
        renderSize: Size?,
    ) {
        val stopWatch = StopWatchLogger(logTag)
        // 确定广告尺寸
        val finalSize = renderSize ?: getAdSize()
        logLoadInfo("Load: VirtualId[$slotId] RealId[$adRealId]")
        logLoadInfo("Size: [${finalSize.width}px, ${finalSize.height}px]")
        // 创建广告事件回调
        val iListener = object : ATInterstitialListener {

            override fun onInterstitialAdLoaded() {
                logLoadInfo("[onInterstitialAdLoaded]")
                stopWatch.logElapsed("Load")
                // The load result is delivered from inside the waitForAdReady callback rather than
                // directly on the load event.
                waitForAdReady {
                    val adViews = SdkAdSourceAdInfoBean()
                    // The returned ad is this adapter, keyed by adRealId, so the caller holds this
                    // object and shows it later.
                    adViews.addAdViewList(adRealId, listOf(this@TopOnInterstitialAdapter))
                    listener.onFinish(adViews)
                }
            }

            override fun onInterstitialAdLoadFail(adError: AdError?) {
                logLoadError("[onInterstitialAdLoadFail] ${adError?.fullErrorInfo}")
                stopWatch.logElapsed("Load")
                // Load failures use code 21, the same code showAdInternal reports when no instance
                // exists.
                listener.onException(21)
            }

            override fun onInterstitialAdClicked(adInfo: ATAdInfo?) {
                logShowInfo("[onInterstitialAdClicked]")
                listener.onAdClicked(adInfo)
            }

            override fun onInterstitialAdShow(adInfo: ATAdInfo?) {
                logShowInfo("[onInterstitialAdShow]")
                listener.onAdShowed(adInfo)
            }

            override fun onInterstitialAdClose(adInfo: ATAdInfo?) {
                logShowInfo("[onInterstitialAdClose]")
                listener.onAdClosed(adInfo)
            }

            override fun onInterstitialAdVideoStart(adInfo: ATAdInfo?) {
                logShowInfo("[onInterstitialAdVideoStart]")
            }

            override fun onInterstitialAdVideoEnd(adInfo: ATAdInfo?) {
                logShowInfo("[onInterstitialAdVideoEnd]")
            }

            // Video errors are only logged and never reach the listener.
            override fun onInterstitialAdVideoError(adError: AdError?) {
                logShowInfo("[onInterstitialAdVideoError] ${adError?.fullErrorInfo}")
            }
        }
        // 创建广告实例
        interstitial = ATInterstitial(activity, adRealId)
        // Both values are passed in pixels, matching the px in the size log above.
        val localExtra = mapOf(
            // 倾向加载宽度
            "key_width" to finalSize.width,
            // 倾向加载高度
            "key_height" to finalSize.height,
        )
        interstitial?.apply {
            // 设置事件监听
            setAdListener(iListener)
            // 设置广告参数
            setLocalExtra(localExtra)
            load()
        }
    }

    /**
     * 展示插屏广告
     */
    override fun showAdInternal(
        context: Context,
        adProvider: AdCache,
        adVirtualId: String,
        layout: FrameLayout?,
    ): Boolean {
        // The listener is looked up by virtual id and may be null; in that case a failure is
        // reported only through the false return value.
        val resultListener = adProvider.getListener(adVirtualId)
        // Showing needs an Activity; any other Context fails with -1200.
        val ctx = context as? Activity
        if (ctx == null) {
            resultListener?.onAdFailed(-1200, "上下文异常")
            return false
        }
        // The local copy lets the null check smart-cast and keeps later steps on the same
        // instance.
        val interstitial = interstitial
        if (interstitial == null) {
            resultListener?.onAdFailed(21, "无法获取广告实例")
            return false
        }
        // The checks run in a fixed order: context, then instance, then readiness. Each failure
        // returns false with its own code.
        if (!isAdReady()) {
            resultListener?.onAdFailed(-1210, "广告还没准备好")
            return false
        }
        interstitial.show(ctx)
        // True only means show was called. The show and close outcomes arrive through the
        // load-time listener's onInterstitialAdShow and onInterstitialAdClose.
        return true
    }

}

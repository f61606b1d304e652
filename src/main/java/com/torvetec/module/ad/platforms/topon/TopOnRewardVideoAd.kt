/*
 * Wraps an AnyThink (TopOn) rewarded video ad so the outer ad loader can load it and show it
 * later. loadAdInternal creates a new ATRewardVideoAd and a RewardVideoCallback, stores both, and
 * starts loading. The callback reports load success or failure, show start, click and close to the
 * loader's listener. showAdInternal checks the context, the instance and readiness in turn, then
 * hands the cache's listener for the virtual id to the callback before showing. A load must come
 * before a show, and each load replaces both stored fields.
 */
package com.torvetec.module.ad.platforms.topon

import android.app.Activity
import android.content.Context
import android.util.Size
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.cs.bd.ad.params.OuterAdLoader
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.provider.AdEventListener
import com.torvetec.module.ad.util.StopWatchLogger

class TopOnRewardVideoAd(
    activity: Activity, slotId: Int, adRealId: String,
) : AbstractTopOnAd(activity, slotId, adRealId) {
    /**
     * Replaced on every load and null until the first one, so a show before any load fails with
     * code 21.
     */
    private var rewardVideoAd: ATRewardVideoAd? = null
    /**
     * Kept so showAdInternal can reach the callback created by the most recent load and give it
     * the show-time listener.
     */
    private var listener: RewardVideoCallback? = null

    /**
     * False before any load, and false whenever the SDK reports the loaded ad as not ready.
     */
    override fun isAdReady(): Boolean = rewardVideoAd?.checkAdStatus()?.isReady == true

    override fun loadAdInternal(
        outerAdListener: OuterAdLoader.OuterSdkAdSourceListener,
        type: Int, size: Size?,
    ) {
        val timer = StopWatchLogger(logTag)
        // A size passed by the caller wins; otherwise getAdSize() supplies it.
        val adSize = size ?: getAdSize()
        logLoadInfo("Load: VirtualId[$slotId] RealId[$adRealId]")
        logLoadInfo("Size: [${adSize.width}px, ${adSize.height}px]")
        val callback = RewardVideoCallback(timer, outerAdListener)
        listener = callback
        ATRewardVideoAd(activity, adRealId).apply {
            // Stored before load() starts, so isAdReady and showAdInternal already see the new
            // instance.
            rewardVideoAd = this
            setAdListener(callback)
            // Passes the pixel width and height to the SDK as local extras.
            setLocalExtra(mapOf("key_width" to adSize.width, "key_height" to adSize.height))
            load()
        }
    }

    override fun showAdInternal(
        context: Context,
        adProvider: AdCache,
        adVirtualId: String, layout: FrameLayout?,
    ): Boolean {
        // The listener registered in the cache for this virtual id may be null, so every failure
        // report below uses a safe call.
        val restrictedListener = adProvider.getListener(adVirtualId)
        val activity = context as? Activity
        if (activity == null) {
            restrictedListener?.onAdFailed(
                -1200, "上下文异常",
            )
            return false
        }
        // A local copy lets the nullable property smart-cast and keeps the instance from changing
        // between the check and show().
        val rewardVideoAd = rewardVideoAd
        if (rewardVideoAd == null) {
            restrictedListener?.onAdFailed(
                21, "无法获取广告实例",
            )
            return false
        }
        // Each failed check reports its own code and returns false without showing; readiness is
        // checked last, after the context and the instance.
        if (!isAdReady()) {
            restrictedListener?.onAdFailed(
                -1210, "广告还没准备好",
            )
            return false
        }
        // Must run before show(), or play failures and the reward would go to no listener.
        listener?.setCallback(restrictedListener)
        rewardVideoAd.show(activity)
        return true
    }

    /**
     * 接管触发点
     */
    private inner class RewardVideoCallback(
        private val timer: StopWatchLogger,
        private val outerListener: OuterAdLoader.OuterSdkAdSourceListener,
    ) : ATRewardVideoListener {

        /**
         * Null until showAdInternal sets it, so play-failure and reward events before a show are
         * dropped, while load events always go to outerListener.
         */
        private var callback: AdEventListener? = null

        fun setCallback(newCallback: AdEventListener?) {
            callback = newCallback
        }

        override fun onRewardedVideoAdLoaded() {
            logLoadInfo("[onRewardedVideoAdLoaded]")
            timer.logElapsed("Load")
            // The loader hears of success only when waitForAdReady runs this block; the bean lists
            // this wrapper under the real id.
            waitForAdReady {
                val adSourceAdInfoBean = SdkAdSourceAdInfoBean()
                adSourceAdInfoBean.addAdViewList(adRealId, listOf(this@TopOnRewardVideoAd))
                outerListener.onFinish(adSourceAdInfoBean)
            }
        }

        override fun onRewardedVideoAdFailed(error: AdError?) {
            logLoadError("[onRewardedVideoAdFailed] ${error?.fullErrorInfo}")
            timer.logElapsed("Load")
            // The SDK error is only logged; the loader always receives code 21.
            outerListener.onException(21)
        }

        override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
            logLoadInfo("[onRewardedVideoAdPlayStart]")
            outerListener.onAdShowed(info)
        }

        override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {
            logLoadInfo("[onRewardedVideoAdPlayEnd]")
        }

        override fun onRewardedVideoAdPlayFailed(error: AdError?, info: ATAdInfo?) {
            logLoadError("[onRewardedVideoAdPlayFailed] ${error?.fullErrorInfo}")
            // A missing or non-numeric SDK code becomes 0 (for example "abc" gives 0), and a
            // missing description becomes "UnknownError".
            callback?.onAdFailed(
                error?.code?.toIntOrNull() ?: 0,
                error?.desc ?: "UnknownError",
            )
        }

        override fun onRewardedVideoAdClosed(info: ATAdInfo?) {
            logLoadInfo("[onRewardedVideoAdClosed]")
            outerListener.onAdClosed(info)

        }

        override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
            logLoadInfo("[onRewardedVideoAdPlayClicked]")
            outerListener.onAdClicked(info)
        }

        override fun onReward(info: ATAdInfo?) {
            logLoadInfo("[onReward]")
            // The reward is passed to the show-time listener as onAdDestroyed.
            callback?.onAdDestroyed()
        }
    }
}

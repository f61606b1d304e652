/*
 * Receives hot-start callbacks from ForegroundTracker and, when loading is allowed, starts one
 * fresh ad per return to the foreground: a splash when its interval has passed, otherwise an
 * interstitial when its own interval has. Each proxy gets a listener that shares a list holding
 * that proxy, so the listener can show it once it loads. The builder writes the intervals and the
 * blocker into the singleton, and register must run before any callbacks arrive.
 */
package com.torvetec.module.ad.strategy

import android.app.Activity
import com.torvetec.module.ad.AdContext
import com.torvetec.module.ad.AdManager
import com.torvetec.module.ad.proxy.SingleInterAdProxy
import com.torvetec.module.ad.proxy.SingleSplashAdProxy
import com.torvetec.module.ad.util.AdLog
import com.torvetec.module.ad.util.ForegroundTracker
import com.torvetec.module.ad.util.TimestampStore
import java.lang.ref.WeakReference

/**
 * 热启动广告策略
 *
 * 监听应用从后台回到前台的事件（热启动），
 * 自动加载开屏广告或插屏广告。
 */
object HotStartStrategy : ForegroundTracker.HotStartListener {

    private const val TAG = "AdStrategy_HotStart"

    /**
     * Minimum milliseconds since the stored timestamp; the default of 0 makes every hot start due.
     */
    private var splashIntervalMs: Long = 0L
    private var interstitialIntervalMs: Long = 0L
    /**
     * When this returns true, every hot-start load is blocked; null never blocks.
     */
    private var blocker: (() -> Boolean)? = null

    /**
     * 注册热启动监听。
     */
    fun register() {
        ForegroundTracker.addHotStartListener(this)
    }

    /**
     * 构建者
     */
    class HotStartStrategyBuilder {

        private var splashInterval: Long = 0L
        private var interInterval: Long = 0L

        private var blocker: (() -> Boolean)? = null

        fun setSplashInterval(splashInterval: Long) = apply { this.splashInterval = splashInterval }

        fun setInterInterval(interInterval: Long) = apply { this.interInterval = interInterval }

        fun setBlocker(blocker: (() -> Boolean)?) = apply { this.blocker = blocker }

        /**
         * 构建并设置
         */
        fun build(start: Boolean) {
            // The singleton fields are written even when start is false; each call with start true
            // registers again through addHotStartListener.
            splashIntervalMs = splashInterval
            interstitialIntervalMs = interInterval
            HotStartStrategy.blocker = blocker
            if (start) register()
        }
    }

    /**
     * 热启动回调
     */
    override fun onHotStart(activity: Activity) {
        tryLoad(activity)
    }

    // ==================== 内部逻辑 ====================

    private fun tryLoad(activity: Activity) {
        if (!canLoad(activity)) return
        // Splash takes priority: an interstitial is considered only when the splash is not due, so
        // at most one ad loads per hot start.
        when {
            isSplashDue() -> {
                loadSplash(activity)
            }

            isInterDue() -> {
                loadInter(activity)
            }
        }
    }

    private fun loadSplash(activity: Activity) {
        val activityRef = WeakReference(activity)
        val proxies = arrayListOf<SingleSplashAdProxy>()
        // The proxy enters the list before loadNow runs, so an early onAdLoaded can already find
        // it at index 0.
        SingleSplashAdProxy(
            activity,
            SingleSplashAdProxy.AdType.HotStart,
            0L,
            adStateListener = HotStartSplashListener(
                activityRef, proxies
            )
        ).also {
            proxies.add(it)
        }.loadNow(activity)
    }

    internal fun loadInter(activity: Activity) {
        val activityRef = WeakReference(activity)
        val proxies = arrayListOf<SingleInterAdProxy>()
        SingleInterAdProxy(
            activity,
            SingleInterAdProxy.AdType.HotStart,
            adStateListener = HotStartInterListener(
                activityRef, proxies
            )
        ).also {
            proxies.add(it)
        }.loadNow(activity)
    }

    private fun isSplashDue(): Boolean {
        // A missing timestamp reads as 0, so elapsed spans the whole epoch and the first check is
        // always due. Example: an interval of 30000 with 12000 elapsed logs 18s remaining.
        val last = TimestampStore.getTimestamp("key_last_splash_ad_time", 0L)
        val elapsed = System.currentTimeMillis() - last
        return (elapsed >= splashIntervalMs).apply {
            if (this) AdLog.info(TAG, "[Load] [Splash] 开始加载")
            else AdLog.error(
                TAG,
                "[Load] [Splash] 加载失败: 距离下个展示时间点[${(splashIntervalMs - elapsed) / 1000}s]"
            )

        }
    }

    internal fun isInterDue(): Boolean {
        // Reads the key that HotStartInterListener stamps when an interstitial flow ends,
        // independent of the splash timestamp.
        val last = TimestampStore.getTimestamp("key_last_splash_interstitial_ad_time", 0L)
        val elapsed = System.currentTimeMillis() - last
        return (elapsed >= interstitialIntervalMs).apply {
            if (this) AdLog.info(TAG, "[Load] [Inter] 开始加载")
            else AdLog.error(
                TAG,
                "[Load] [Inter] 加载失败: 距离下个展示时间点[${(interstitialIntervalMs - elapsed) / 1000}s]"
            )

        }
    }

    /**
     * Checks run in order: the init flag, then the blocker, then AdManager's showInterstitial for
     * this activity. The first failing check logs its reason and returns false.
     */
    private fun canLoad(
        activity: Activity
    ): Boolean {
        if (!AdContext.getInitFlag().get()) return false.apply {
            AdLog.error(TAG, "[Load] 加载失败: 用户协议未同意")
        }
        if (blocker?.invoke() == true) return false.apply {
            AdLog.error(TAG, "[Load] 加载失败: 广告加载被拦截")
        }
        if (AdManager.getInstanceLazy().showInterstitial(activity)) return false.apply {
            AdLog.error(TAG, "[Load] 加载失败: 当前正在展示全屏广告")
        }
        return true
    }
}

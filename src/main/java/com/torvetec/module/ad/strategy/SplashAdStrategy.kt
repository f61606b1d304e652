/*
 * Runs the cold-start splash ad flow. Builder collects the start time, timeout and delay
 * parameters, and the strategy passes them to one lazily created ColdStartSplashProxy. Two gates,
 * one for loading and one for showing, are either open from the delay params at construction or
 * open when AdContext's buy-info or config LiveData first emits. dispatchStart chooses the proxies
 * and the order of load and show once. Each gate that opens calls tryDispatchDelayed, which, once
 * both gates are open, cancels the flow or shortens a delay already in progress. ProxyListener
 * forwards events to the caller and, at flow end, may upload a statistic and record the time of a
 * shown splash.
 */
package com.torvetec.module.ad.strategy

import android.content.Context
import com.torvetec.module.ad.AdContext
import com.torvetec.module.ad.params.AdParamsDelay
import com.torvetec.module.ad.proxy.ColdStartSplashProxy
import com.torvetec.module.ad.proxy.SingleSplashAdProxy
import com.torvetec.module.ad.proxy.core.AdStateListener
import com.torvetec.module.ad.util.StatisticsUploader
import com.torvetec.module.ad.util.TimestampStore
import com.torvetec.module.ad.util.kit.observeOnce
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 开屏广告策略类
 */
class SplashAdStrategy private constructor(
    private val context: Context,
    private val listener: AdStateListener,
    private val isFirstLaunch: Boolean,
    private val splashStartTime: Long,
    private val loadTimeout: Long,
    private val delayParams: AdParamsDelay,
) {

    /**
     * 开屏广告构建类
     */
    class Builder(
        private val context: Context,
        private val isFirstLaunch: Boolean,
        private val listener: AdStateListener,
    ) {

        /**
         * If the setters are not called, these zero values reach the proxy unchanged.
         */
        private var splashStartTime: Long = 0L
        private var loadTimeout: Long = 0L
        /**
         * Used when setDelayParams is not called.
         */
        private var delayParams: AdParamsDelay = AdParamsDelay.createDefault()

        /**
         * 设置开屏开始时间
         */
        fun setSplashStartTime(time: Long) = apply {
            splashStartTime = time
        }

        /**
         * 设置加载超时时间
         */
        fun setLoadTimeout(timeout: Long) = apply {
            // Negative values clamp to 0, so -500 becomes 0. The start time is kept as given.
            loadTimeout = timeout.coerceAtLeast(0L)
        }

        /**
         * 设置延时展示参数
         */
        fun setDelayParams(delayParams: AdParamsDelay) = apply {
            this.delayParams = delayParams
        }

        /**
         * 创建
         *
         * @param start 是否立即开始
         */
        fun build(start: Boolean): SplashAdStrategy {
            return SplashAdStrategy(
                context,
                listener,
                isFirstLaunch,
                splashStartTime,
                loadTimeout,
                delayParams,
            ).also {
                // With start false, nothing is observed or loaded until the caller calls start.
                if (start) it.start()
            }
        }
    }

    /**
     * 开屏广告代理
     */
    private val proxy: ColdStartSplashProxy by lazy {
        // Created on first access, which is either dispatchStart or cancel, and it reports to
        // ProxyListener rather than to the caller directly.
        ColdStartSplashProxy(
            context,
            splashStartTime,
            ProxyListener(),
            loadTimeout
        )
    }

    /**
     * 渠道名
     */
    private var channelName: String? = null

    /**
     * 渠道是否被排除
     */
    private var isChannelExcluded = true

    /**
     * 是否可加载广告
     */
    private val loadGateOpen = AtomicBoolean(!delayParams.isRepeatable)

    /**
     * 是否可展示广告
     */
    private val showGateOpen = AtomicBoolean(!delayParams.isPreload)

    /**
     * 广告流程启动标志
     */
    private val flowStarted = AtomicBoolean(false)

    /**
     * 开始广告流程
     */
    fun start() {
        // observeGates runs first so that each closed gate gets its observer, and dispatchStart
        // then reads the gates' current state.
        observeGates()
        dispatchStart()
    }

    /**
     * 取消广告流程
     */
    fun cancel() {
        // This goes straight to the proxy, which creates the proxy if it has not been created yet.
        proxy.cancel()
    }

    /**
     * 打开广告加载门限
     */
    private fun openLoadGate() {
        // compareAndSet makes the gate open, and the dispatch run, only once, even if buy-info
        // emits again.
        if (loadGateOpen.compareAndSet(false, true)) {
            tryDispatchDelayed()
        }
    }

    /**
     * 监听广告流程必需参数
     */
    private fun observeGates() {
        if (!loadGateOpen.get()) {
            // The buy-info value itself is not read; its first emission only opens the load gate.
            AdContext.buyInfoLiveData.observeOnce { openLoadGate() }
        }
        if (!showGateOpen.get()) {
            AdContext.configLiveData.observeOnce { info ->
                isChannelExcluded = info.enabled
                channelName = info.message
                // Both config fields are stored before the gate opens, so tryDispatchDelayed,
                // dispatchFirstLaunch and onFlowEnd read the new values.
                if (showGateOpen.compareAndSet(false, true)) {
                    tryDispatchDelayed()
                }
            }
        }
    }

    /**
     * 开始广告流程调度
     */
    private fun dispatchStart() {
        // Only the first call proceeds, so a repeated start never adds proxies or loads twice.
        if (!flowStarted.compareAndSet(false, true)) return
        // On a first launch with the show gate still closed, no proxies are added here;
        // dispatchFirstLaunch adds or removes them after both gates open.
        if (isFirstLaunch) {
            // If the show gate is open for an excluded channel, it returns early with no delay
            // scheduling. Otherwise the two first-time proxies are added.
            if (showGateOpen.get()) {
                if (isChannelExcluded) {
                    cancel()
                    return
                }
                proxy.addProxy(SingleSplashAdProxy.AdType.ColdStartFirstTime)
                proxy.addProxy(SingleSplashAdProxy.AdType.ColdStartFirstTimeSecond)
            }
        } else {
            proxy.addProxy(SingleSplashAdProxy.AdType.ColdStart)
        }
        val delayType = delayParams.delayType
        val delayOfMillis = delayParams.delay
        when {
            // A positive delay applies only while a gate is closed. For example, OnLoad with 3000
            // gives startLoad the 3000 ms delay and still calls show at once. With no delay, or
            // with both gates open, load and show run immediately.
            delayOfMillis > 0L && !isReady() -> {
                when (delayType) {
                    AdParamsDelay.DelayType.OnLoad -> {
                        proxy.startLoad(context, delayOfMillis)
                        proxy.show(context, null)
                    }
                    AdParamsDelay.DelayType.OnShow -> {
                        proxy.load(context)
                        proxy.startShow(context, null, delayOfMillis)
                    }
                    AdParamsDelay.DelayType.Undefined -> {
                        proxy.load(context)
                        proxy.show(context, null)
                    }
                    else -> {
                        // 忽略
                    }
                }
            }
            else -> {
                proxy.load(context)
                proxy.show(context, null)
            }
        }
    }

    /**
     * 开始广告流程调度（首次启动）
     */
    private fun dispatchFirstLaunch() {
        // This matches the first-time proxies to the config value, removing them when it is true
        // and adding them when it is false. It applies only on a first launch.
        if (isFirstLaunch) {
            if (isChannelExcluded) {
                proxy.removeProxy(SingleSplashAdProxy.AdType.ColdStartFirstTime)
                proxy.removeProxy(SingleSplashAdProxy.AdType.ColdStartFirstTimeSecond)
            } else {
                proxy.addProxy(SingleSplashAdProxy.AdType.ColdStartFirstTime)
                proxy.addProxy(SingleSplashAdProxy.AdType.ColdStartFirstTimeSecond)
            }
        }
    }

    /**
     * 尝试调度延迟任务
     */
    private fun tryDispatchDelayed() {
        // Nothing is adjusted until both gates are open.
        if (!isReady()) {
            return
        }
        // This ends the whole flow, not just the delayed task.
        if (isDelayedShowPending()) {
            cancel()
            return
        }

        // 广告流程已开始时，调整延时任务
        if (flowStarted.get()) {
            // Before dispatchStart has run there is nothing to adjust, and dispatchStart will then
            // see both gates open and take the no-delay branch.
            when (delayParams.delayType) {
                AdParamsDelay.DelayType.OnLoad -> {
                    dispatchFirstLaunch()
                    // The proxies are settled first, so the skipped delay loads the final set.
                    proxy.skipLoadDelay()
                }
                AdParamsDelay.DelayType.OnShow -> {
                    dispatchFirstLaunch()
                    // The load is started before the show delay is skipped, so the show has
                    // something loading to wait on.
                    proxy.load(context)
                    proxy.skipShowDelay()
                }
                else -> {
                    // 忽略
                }
            }
        }
    }

    /**
     * 是否存在待执行的延时展示任务
     */
    private fun isDelayedShowPending(): Boolean {
        // This is the same condition under which dispatchStart calls cancel.
        return isFirstLaunch && showGateOpen.get() && isChannelExcluded
    }

    /**
     * 是否就绪（可动态更改加载/展示参数）
     */
    private fun isReady(): Boolean {
        // Both gates must be open; with only one open, dispatchStart keeps its delay and
        // tryDispatchDelayed returns early.
        return loadGateOpen.get() && showGateOpen.get()
    }

    /**
     * 广告代理监听回调
     */
    private inner class ProxyListener : AdStateListener {

        /**
         * Set by onAdShown and read at flow end to decide whether the splash time is stored.
         */
        private var shown = false

        override fun onAdLoaded(adUnitId: String) {
            listener.onAdLoaded(adUnitId)
        }

        override fun onAdShown(adUnitId: String) {
            shown = true
            listener.onAdShown(adUnitId)
        }

        override fun onFlowEnd() {
            // The upload happens only on a first launch when the channel is excluded or the proxy
            // was cancelled. It sends "1" for an excluded channel and "2" otherwise.
            if (isFirstLaunch && (isChannelExcluded || proxy.isCancelled)) {
                // 统计上报
                StatisticsUploader.instance.upload(
                    "not_request_user_id",
                    if (isChannelExcluded) "1" else "2",
                    channelName
                )
            }
            // Stored only when an ad was actually shown, so a cancelled or failed flow leaves the
            // previous time in place.
            if (shown) {
                // 记录最近一次开屏广告时间
                TimestampStore.setTimestamp("key_last_splash_ad_time")
            }
            // The caller hears onFlowEnd last, after the upload and the timestamp.
            listener.onFlowEnd()
        }
    }
}

/*
 * Coordinates one shared cold-start home interstitial proxy across two steps: HomeInterConfig
 * creates the proxy, queues the ColdStart or first-time ad types and starts loading, and
 * ActivityInterStrategy then attaches a lifecycle observer to the host activity so the proxy shows
 * when that activity reaches onCreate. Two AtomicBoolean gates are opened by one-shot observations
 * of AdContext's buyInfoLiveData and configLiveData. Only when both gates are open and the cold
 * start has been handled does loadIfReady adjust the second first-time ad and skip the load delay.
 * All state lives in this singleton, so HomeInterConfig must be built before ActivityInterStrategy
 * can find a proxy. Everything is cleared through reset, either by onFlowEnd or by an onStop that
 * comes before any ad has been shown.
 */
package com.torvetec.module.ad.strategy

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.torvetec.module.ad.AdContext
import com.torvetec.module.ad.params.AdParamsDelay
import com.torvetec.module.ad.params.AdParamsFlag
import com.torvetec.module.ad.proxy.SingleInterAdProxy
import com.torvetec.module.ad.proxy.ColdStartHomeInterProxy
import com.torvetec.module.ad.proxy.core.AdStateListener
import com.torvetec.module.ad.util.AdLog
import com.torvetec.module.ad.util.kit.observeOnce
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 首页插屏广告策略
 *
 * 使用方式：
 * ```kotlin
 * // 冷启动场景
 * HomeInterStrategy.HomeInterConfig
 *     .HomeInterConfigBuilder(context, isFirstEntry)
 *     .setReuseAd(false)
 *     .build(true)
 *
 * // 页面展示
 * HomeInterStrategy.ActivityInterStrategy
 *     .ActivityInterStrategyBuilder(activity, adStateListener)
 *     .setFlag(true)
 *     .build(true)
 * ```
 */
object HomeInterStrategy {

    private const val TAG = "AdStrategy_HomeInter"

    // 缓存的预加载层
    private var adProxy: ColdStartHomeInterProxy? = null

    // 广告状态监听器
    private var adListener: AdStateListener? = null
    /**
     * Held weakly so the singleton does not keep the host activity alive; showInter and reset use
     * it to detach lifecycleObserver from the previous owner.
     */
    private var lifecycleOwnerRef: WeakReference<LifecycleOwner>? = null

    // 首页相关变量
    private var firstTime: Boolean = true
    /**
     * Takes the builder's reuseAd value; the isChannelExcluded field below is set only by
     * onFlagReady and ActivityInterStrategy.
     */
    private var reuseAd: Boolean = false
    private var isChannelExcluded: Boolean = true
    /**
     * Set when the proxy reports a shown ad; onStop releases the proxy only while this is false,
     * so an ad on screen is not cancelled when its activity stops.
     */
    private var interShown: Boolean = false
    /**
     * Replaced by HomeInterConfig; handleColdStart reads its delay, and its isRepeatable and
     * isPreload flags decide which gates start closed.
     */
    private var delayParams: AdParamsDelay = AdParamsDelay.factory.createDefault()

    /**
     * Gate for the buyInfoLiveData signal. It starts closed only when delayParams.isRepeatable is
     * true; otherwise it is already open and observeAdConfig registers no observer for it.
     */
    private val firstLoadStarted = AtomicBoolean(false)

    /**
     * Gate for the configLiveData signal; it starts closed only when delayParams.isPreload is
     * true.
     */
    private val secondLoadStarted = AtomicBoolean(false)

    // 标志位：冷启动流程触发
    private val coldStartHandled = AtomicBoolean(false)

    /**
     * Relays proxy events to the current adListener while tracking interShown; onFlowEnd ends the
     * whole strategy by resetting shared state.
     */
    private val interListener = object : AdStateListener {
        override fun onAdShown(adUnitId: String) {
            super.onAdShown(adUnitId)
            interShown = true
            adListener?.onAdShown(adUnitId)
        }

        override fun onAdLoaded(adUnitId: String) {
            super.onAdLoaded(adUnitId)
            adListener?.onAdLoaded(adUnitId)
        }

        override fun onFlowEnd() {
            super.onFlowEnd()
            interShown = false
            adListener?.onFlowEnd()
            // reset clears adListener, so the caller must be notified before this line, not after.
            reset()
        }
    }

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            // Adding the observer to an already created lifecycle still delivers onCreate as the
            // lifecycle catches up, so showInter can attach at any point and the proxy still
            // shows.
            val proxy = adProxy ?: return
            val activity = owner as? AppCompatActivity ?: return
            proxy.show(activity, null)
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            // If nothing is on screen when the host stops, the pending load is cancelled and the
            // state cleared; once an ad is shown, the proxy is kept until onFlowEnd.
            if (adProxy == null || !interShown) {
                release()
            }
        }
    }

    // ==================== HomeInterConfig Builder ====================

    /**
     * 首页插屏广告配置类（Builder 模式）
     */
    class HomeInterConfig private constructor(
        private val context: Context,
        private val firstTime: Boolean,
        private val reuseAd: Boolean,
        private val delayParams: AdParamsDelay
    ) {
        /**
         * createProxy returns the cached proxy when there is one, so a second build keeps the same
         * proxy and only overwrites the singleton fields.
         */
        init {
            createProxy(context)
            HomeInterStrategy.firstTime = firstTime
            // The builder's reuseAd is kept as reuseAd; isChannelExcluded is left unchanged.
            HomeInterStrategy.reuseAd = reuseAd
            HomeInterStrategy.delayParams = delayParams
            // Example: isRepeatable false leaves firstLoadStarted true, so observeAdConfig skips
            // buyInfoLiveData and that gate counts as already satisfied.
            if (delayParams.isRepeatable) {
                firstLoadStarted.set(false)
            } else {
                firstLoadStarted.set(true)
            }
            if (delayParams.isPreload) {
                secondLoadStarted.set(false)
            } else {
                secondLoadStarted.set(true)
            }
        }

        /**
         * If a gate opens before handleColdStart has run, loadIfReady returns early on
         * coldStartHandled; handleColdStart then reads the gates itself through needsSecondInter
         * and bothLoaded.
         */
        fun start() {
            observeAdConfig()
            handleColdStart(context)
        }

        /**
         * 构建者类
         * @param context 上下文
         * @param firstTime 是否首次进入
         */
        class HomeInterConfigBuilder(
            private val context: Context,
            private var firstTime: Boolean
        ) {
            private var reuseAd: Boolean = false
            private var delayParams: AdParamsDelay = AdParamsDelay.factory.createDefault()

            fun setReuseAd(reuseAd: Boolean) = apply { this.reuseAd = reuseAd }
            fun setDelayParams(params: AdParamsDelay) = apply { this.delayParams = params }

            /**
             * init applies the configuration even when start is false; only observing and loading
             * are deferred.
             */
            fun build(start: Boolean): HomeInterConfig {
                val config = HomeInterConfig(
                    context = context,
                    firstTime = firstTime,
                    reuseAd = reuseAd,
                    delayParams = delayParams
                )
                if (start) config.start()
                return config
            }
        }
    }

    // ==================== ActivityInterStrategy Builder ====================

    /**
     * 页面插屏广告策略控制类（Builder 模式）
     */
    class ActivityInterStrategy private constructor(
        private val activity: AppCompatActivity,
        private val listener: AdStateListener?,
        private val flag: Boolean?,
        private val forceShow: Boolean
    ) {
        /**
         * adListener is replaced on every build. Only setFlag makes forceShow true, so a plain
         * build never touches isChannelExcluded.
         */
        init {
            adListener = listener
            if (forceShow && flag != null) {
                isChannelExcluded = flag
                handleResume(activity)
            }
        }

        fun start() {
            showInter(activity)
        }

        /**
         * 构建者类
         * @param activity 宿主页面
         * @param listener 广告状态监听器
         */
        class ActivityInterStrategyBuilder(
            private val activity: AppCompatActivity,
            private val listener: AdStateListener?
        ) {
            private var flag: Boolean? = null
            private var forceShow: Boolean = false

            /**
             * Also enables forceShow, which makes init apply the flag and re-sync the second ad
             * through handleResume.
             */
            fun setFlag(flag: Boolean) = apply {
                this.flag = flag
                this.forceShow = true
            }

            fun build(start: Boolean): ActivityInterStrategy {
                val strategy = ActivityInterStrategy(activity, listener, flag, forceShow)
                if (start) strategy.start()
                return strategy
            }
        }
    }

    // ==================== 内部逻辑 ====================

    private fun createProxy(context: Context) = adProxy ?: ColdStartHomeInterProxy(
        context,
        interListener
    ).also {
        // Cached before HomeInterConfig's init goes on, so handleColdStart and showInter can find
        // the proxy.
        adProxy = it
    }

    private fun observeAdConfig() {
        if (!firstLoadStarted.get()) {
            AdContext.buyInfoLiveData.observeOnce {
                onFirstLoadReady()
            }
        }

        if (!secondLoadStarted.get()) {
            AdContext.configLiveData.observeOnce { info ->
                onFlagReady(info)
            }
        }
    }

    private fun onFirstLoadReady() {
        // compareAndSet lets each gate trigger loadIfReady at most once, even if the observer
        // fires again.
        if (firstLoadStarted.compareAndSet(false, true)) {
            loadIfReady()
        }
    }

    private fun onFlagReady(info: AdParamsFlag) {
        // isChannelExcluded is updated on every call, even when the gate was already open.
        isChannelExcluded = info.enabled
        if (secondLoadStarted.compareAndSet(false, true)) {
            loadIfReady()
        }
    }

    private fun handleColdStart(context: Context) {
        // coldStartHandled is never cleared, not even by reset, so later start calls skip queuing
        // and loading.
        if (!coldStartHandled.compareAndSet(false, true)) return
        val proxy = adProxy ?: return
        if (firstTime) {
            proxy.addProxy(SingleInterAdProxy.AdType.ColdStartFirstTime)
            // The second first-run ad is added up front only when its gate is already open and
            // the channel is not excluded; otherwise loadIfReady decides later.
            if (needsSecondInter()) {
                proxy.addProxy(SingleInterAdProxy.AdType.ColdStartFirstTimeSecond)
            }
        } else {
            proxy.addProxy(SingleInterAdProxy.AdType.ColdStart)
        }
        // Example: a delay of 3000 with a gate still closed calls startLoad(context, 3000), and
        // loadIfReady later cuts the wait through skipLoadDelay; with both gates open, or a delay
        // of 0, the load starts at once.
        val delay = delayParams.delay
        if (delay > 0 && !bothLoaded()) {
            proxy.startLoad(context, delay)
        } else {
            proxy.loadNow(context)
        }
    }

    private fun needsSecondInter(): Boolean = reuseAd && secondLoadStarted.get() && !isChannelExcluded

    private fun bothLoaded(): Boolean = firstLoadStarted.get() && secondLoadStarted.get()

    /**
     * Does not show directly: it validates the proxy and hands showing to lifecycleObserver's
     * onCreate.
     */
    private fun showInter(activity: AppCompatActivity) {
        val proxy = adProxy ?: run {
            AdLog.error(TAG, "[Show] 展示失败: 未执行预加载操作")
            // Ending the flow reaches the caller's listener through interListener and then resets
            // the singleton.
            interListener.onFlowEnd()
            return
        }

        if (proxy.isFinished) {
            AdLog.error(TAG, "[Show] 展示失败: 广告流程已结束")
            interListener.onFlowEnd()
            return
        }

        // Detaching from the previous owner first keeps a single activity observing.
        lifecycleOwnerRef?.get()?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwnerRef = WeakReference(activity)
        activity.lifecycle.addObserver(lifecycleObserver)
    }

    private fun handleResume(context: Context) {
        // Only for a first-time cold start with reuseAd: keep the second ad in line with
        // isChannelExcluded, removing it when true, adding and loading it when false, nothing when
        // it already matches.
        if (!firstTime || !reuseAd) return
        val proxy = adProxy ?: return
        val secondType = SingleInterAdProxy.AdType.ColdStartFirstTimeSecond
        val hasSecond = proxy.hasProxy(secondType)
        when {
            isChannelExcluded && hasSecond -> proxy.removeProxy(secondType)
            !isChannelExcluded && !hasSecond -> {
                proxy.addProxy(secondType)
                proxy.loadNow(context)
            }
        }
    }

    private fun loadIfReady() {
        // Whichever of onFirstLoadReady and onFlagReady opens the last gate does the work,
        // provided handleColdStart has already run.
        if (!bothLoaded() || !coldStartHandled.get()) return
        if (firstTime && reuseAd) {
            if (isChannelExcluded) {
                adProxy?.removeProxy(SingleInterAdProxy.AdType.ColdStartFirstTimeSecond)
            } else {
                adProxy?.addProxy(SingleInterAdProxy.AdType.ColdStartFirstTimeSecond)
            }
        }
        // Both gates are open, so waiting is no longer needed and the pending delay is skipped.
        adProxy?.skipLoadDelay()
    }

    private fun release() {
        adProxy?.cancel()
        reset()
    }

    /**
     * Dropping adProxy makes the next HomeInterConfig create a fresh proxy, while the gates and
     * coldStartHandled keep their values.
     */
    private fun reset() {
        lifecycleOwnerRef?.get()?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwnerRef?.clear()
        lifecycleOwnerRef = null
        interShown = false
        adListener = null
        adProxy = null
    }
}

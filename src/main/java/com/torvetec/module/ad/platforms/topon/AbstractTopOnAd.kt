/*
 * Base for TopOn ad wrappers. It derives a log tag from the concrete class name and polls a
 * subclass's readiness check before an ad is handed on. Subclasses supply isAdReady.
 * waitForAdReady and waitUntilReady start a ReadyPoller, which rechecks readiness until the ad is
 * ready or the attempts run out.
 */
package com.torvetec.module.ad.platforms.topon

import android.app.Activity
import com.torvetec.module.ad.platforms.core.BaseAdPlatform
import com.torvetec.module.ad.util.MainThreadRunner

/**
 * TopOn 广告辅助类
 *
 *  - provide "日志"TAG
 *  - provide 检查 "TopOn 广告是否就绪"的工具
 */
abstract class AbstractTopOnAd(activity: Activity, slotId: Int, adRealId: String)
    : BaseAdPlatform(activity, slotId, adRealId) {
    /**
     * 构建日志TAG，格式：AnyThinkAd_{大写类名去掉TOPON、ADWRAPPER}_[虚拟ID]
     */
    override fun buildLogTag(): String {
        // For TopOnBannerAd with slotId 5, the upper-cased name "TOPONBANNERAD" loses "TOPON",
        // which gives the tag AnyThinkAd_BANNERAD_[5].
        val type = javaClass.simpleName.uppercase()
            .replace("TOPON", "")
            .replace("ADWRAPPER", "")
        return "AnyThinkAd_${type}_[${slotId}]"
    }

    /**
     * 检查广告对象是否处于“已加载”状态
     */
    protected abstract fun isAdReady(): Boolean

    /**
     * 使用默认规格 [每隔300ms检查一次，最多重试3次]，监听广告对象是否处于“已加载”状态
     *
     * @param onReadyOrTimeout 就绪或超时回调，一般用于执行 “显示广告”动作
     */
    protected fun waitForAdReady(onReadyOrTimeout: () -> Unit) {
        // The same lambda is passed as both the ready and the timeout callback, so the caller's
        // action runs whether or not the ad became ready.
        waitUntilReady(onReadyOrTimeout, onReadyOrTimeout)
    }

    /**
     * 监听广告对象是否处于“已加载”状态
     *
     * @param onReady 就绪回调
     * @param onTimeout 超时回调
     * @param timeoutMillis 两次检查之间的间隔（毫秒）
     * @param maxAttempts 最大尝试次数，当值小于等于0时，这个方法内部只会执行一次检查
     */
    protected fun waitUntilReady(
        onReady: () -> Unit, onTimeout: () -> Unit,
        timeoutMillis: Long = 300, maxAttempts: Int = 3
    ) {
        ReadyPoller(onReady, onTimeout, timeoutMillis, maxAttempts).run()
    }

    /**
     * 每隔一段时间判断广告是否就绪，直至达到指定的次数
     */
    protected inner class ReadyPoller(
        private val onReady: () -> Unit, // 就绪回调
        private val onTimeout: () -> Unit, // 超时回调
        private val timeoutMillis: Long, // 检查间隔（毫秒）
        private val maxAttempts: Int // 最大尝试次数
    ) : Runnable {
        /**
         * The counter starts at -1 so that the first run counts as 0. With maxAttempts 3 the ad is
         * checked on runs 0, 1, 2 and 3, four checks in all, each retry re-posted with a 300 ms
         * delay, before onTimeout runs. With maxAttempts 0 the first failed check already times
         * out.
         */
        private var attemptCount = -1 // 当前尝试次数

        override fun run() {
            // 累计次数
            attemptCount++
            if (isAdReady()) {
                // 就绪，执行回调
                onReady.invoke()
            } else if (attemptCount >= maxAttempts) {
                // 未就绪 + 超期，执行回调
                onTimeout.invoke()
            } else {
                // 未就绪 + 未超期，延迟一段时间后再次检查
                MainThreadRunner.post(this, timeoutMillis)
            }
        }
    }
}

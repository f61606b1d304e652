/*
 * Adds delayed loading and showing to AdProxy. startLoad and startShow save the request in a
 * WeakAdHost and arm a timer. When the timer fires, its callback reads the context back, drops the
 * request and calls loadNow or showNow, which go through the normal load and show. An interval of
 * zero or less skips the timer and acts at once. isLoadTiming reports whether the load timer is
 * armed, so the multi-ad proxies wait instead of ending the flow.
 */
package com.torvetec.module.ad.proxy.core

import android.content.Context
import android.widget.FrameLayout
import com.torvetec.module.ad.util.AdLog
import com.torvetec.module.ad.util.CancellableTimer
import com.torvetec.module.ad.util.WeakAdHost
import com.torvetec.module.ad.util.kit.elapsedSeconds

/**
 * 加载和展示带定时器的广告代理
 */
@Suppress("UNUSED")
abstract class TimedAdProxy(
    adStateListener: AdStateListener,
    preload: Boolean,
    timeoutMillis: Long?
) : AdProxy(adStateListener, preload, timeoutMillis),
    AdProxy2 {

    private var loadTimedOut = false
    private var showTimedOut = false
    private var loadStartTime = 0L // 仅用于日志
    private var showStartTime = 0L // 仅用于日志

    /**
     * At most one pending request of each kind: a new startLoad or startShow clears it and cancels
     * the timer first, so only the latest request stays.
     */
    private var loadRequest: WeakAdHost? = null
    private var showRequest: WeakAdHost? = null

    /**
     * Created on first use; isLoadTiming also creates it even if no load was ever started.
     */
    private val loadTimer: CancellableTimer by lazy {
        // Once the flow is finished the callback does nothing, so a late timer never loads into an
        // ended flow.
        CancellableTimer { isTimeout ->
            if (isFinished) return@CancellableTimer
            loadTimedOut = isTimeout
            val host = loadRequest
            val context = host?.context
            // If no host or context comes back, the delayed load is dropped without ending the
            // flow.
            if (host == null || context == null) {
                AdLog.instance.error(tag, "[Load] [定时加载] 异常: 耗时[${elapsedSeconds(loadStartTime)}s], 上下文异常")
                loadRequest = null
                return@CancellableTimer
            }
            AdLog.instance.info(tag, "[Load] [定时加载] 结束: 耗时[${elapsedSeconds(loadStartTime)}s], 开始加载")
            loadRequest = null
            // 加载广告
            loadNow(context)
        }
    }

    private val showTimer: CancellableTimer by lazy {
        CancellableTimer { isTimeout ->
            if (isFinished) return@CancellableTimer
            showTimedOut = isTimeout
            val host = showRequest
            val context = host?.context
            if (host == null || context == null) {
                AdLog.instance.error(tag, "[Show] [定时展示] 异常: 耗时[${elapsedSeconds(showStartTime)}s], 上下文异常")
                showRequest = null
                return@CancellableTimer
            }
            AdLog.instance.info(tag, "[Show] [定时展示] 结束: 耗时[${elapsedSeconds(showStartTime)}s], 开始展示")
            showRequest = null
            //展示广告
            showNow(context, host.layout)
        }
    }

    override fun startLoad(context: Context, intervalMillis: Long) {
        if (isFinished) return
        loadStartTime = System.currentTimeMillis() // 仅用于日志
        loadRequest = null
        loadTimer.cancel()
        if (intervalMillis > 0L) {
            // For 3000 ms this logs 3s and schedules the load 3000 ms later; 500 ms logs 0s
            // because of integer division.
            AdLog.instance.info(tag, "[Timer] [定时加载] 启动: 定时[${intervalMillis / 1000}s]")
            loadRequest = WeakAdHost(context)
            loadTimer.schedule(intervalMillis)
        } else {
            AdLog.instance.error(tag, "[Timer] [定时加载] 取消: 定时时间不大于0, 立即加载广告")
            loadNow(context)
        }
    }

    override fun skipLoadDelay() {
        if (isFinished) return
        loadStartTime = System.currentTimeMillis() // 仅用于日志
        // Without an armed timer this only resets the logged start time.
        if (loadTimer.isArmed()) {
            loadTimer.cancel(true)
            AdLog.instance.info(tag, "[Timer] [定时加载] 跳过: 立即加载广告")
        }
    }

    override fun startShow(context: Context, layout: FrameLayout?, intervalMillis: Long) {
        if (isFinished) return
        showStartTime = System.currentTimeMillis() // 仅用于日志
        showRequest = null
        showTimer.cancel()
        if (intervalMillis > 0L) {
            AdLog.instance.info(tag, "[Timer] [定时展示] 启动: 定时[${intervalMillis / 1000}s]")
            showRequest = WeakAdHost(context, layout)
            showTimer.schedule(intervalMillis)
        } else {
            AdLog.instance.error(tag, "[Timer] [定时展示] 取消: 定时时间不大于0, 立即展示广告")
            showNow(context, layout)
        }
    }

    override fun skipShowDelay() {
        if (isFinished) return
        if (showTimer.isArmed()) {
            showTimer.cancel(true)
            AdLog.instance.info(tag, "[Timer] [定时展示] 跳过: 立即加载广告")
        }
    }

    /**
     * 立即加载广告
     */
    open fun loadNow(context: Context) {
        load(context)
    }

    /**
     * 立即展示广告
     */
    protected open fun showNow(context: Context, layout: FrameLayout?) {
        // In OrderedAdProxy this reaches its show override, which saves the context for later ads.
        show(context, layout)
    }

    /**
     * Final so subclasses cannot change the check that MultiAdProxy and OrderedAdProxy use to wait
     * rather than end the flow.
     */
    final override fun isLoadTiming(): Boolean {
        return loadTimer.isArmed()
    }
}

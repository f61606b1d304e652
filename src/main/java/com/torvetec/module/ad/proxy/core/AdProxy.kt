/*
 * Base proxy that makes an ad flow end exactly once. load and show pass to the subclass's doLoad
 * and doShow only while the flow is unfinished. Subclasses arm and disarm a load timeout around
 * their own work, and a timeout that fires first cancels the flow through the overridable cancel.
 * finishFlow and cancelFlow race on one AtomicBoolean, so only the winner calls listener.onFlowEnd
 * on the main thread.
 */
package com.torvetec.module.ad.proxy.core

import android.content.Context
import android.widget.FrameLayout
import com.torvetec.module.ad.util.AdLog
import com.torvetec.module.ad.util.CancellableTimer
import com.torvetec.module.ad.util.MainThreadRunner
import com.torvetec.module.ad.util.kit.elapsedSeconds
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 广告加载展示代理
 */
@Suppress("UNUSED")
abstract class AdProxy(
    protected val listener: AdStateListener,
    protected val isPreload: Boolean,
    protected val timeoutMillis: Long?
) : AdController {

    protected var startTime = 0L //开始时间, 由子类明确触发点
    protected var stopTime = 0L //结束时间, 由子类明确触发点

    /**
     * Set once when the timeout fires and never reset here, so a later rearmed timer cannot cancel
     * a second time.
     */
    private var timedOut = false
    private var timerStart = 0L // 仅用于日志
    private var cancelled = false
    private val finished = AtomicBoolean(false)

    val isCancelled: Boolean get() = cancelled
    val isFinished: Boolean get() = finished.get()

    protected open fun createTag(): String = "AdProxy"

    protected val tag: String by lazy { createTag() }

    private val timeoutTimer = CancellableTimer { _ ->
        if (isFinished) return@CancellableTimer
        if (timedOut) return@CancellableTimer
        timedOut = true
        AdLog.instance.error(tag, "[Timer] [加载超时检测] 触发: 取消广告")
        // Goes through cancel rather than cancelFlow, so overrides such as MultiAdProxy cancelling
        // its children also run on timeout.
        cancel()
    }

    /**
     * 加载广告
     */
    override fun load(context: Context) {
        if (isFinished) return
        AdLog.instance.info(tag, "[Load] 尝试加载")
        doLoad(context)
    }

    /**
     * 加载广告
     */
    protected abstract fun doLoad(context: Context)

    /**
     * 展示广告
     */
    override fun show(context: Context, layout: FrameLayout?) {
        if (isFinished) return
        AdLog.instance.info(tag, "[Show] 尝试展示")
        doShow(context, layout)
    }

    /**
     * 展示广告
     */
    protected abstract fun doShow(context: Context, layout: FrameLayout?)

    /**
     * 取消加载展示
     */
    override fun cancel() {
        cancelFlow()
    }

    /**
     * 启动加载超时检测
     */
    protected fun startTimeoutTimer() {
        if (isFinished) return
        timeoutTimer.cancel()
        // A null timeout arms nothing, and so does zero or a negative value; for 1500 ms the log
        // shows 1s because of integer division.
        val timeout = timeoutMillis ?: return
        if (timeout > 0) {
            timerStart = System.currentTimeMillis()
            timeoutTimer.schedule(timeout)
            AdLog.instance.info(tag, "[Timer] [加载超时检测] 启动: 定时[${timeout / 1000}s]")
        }
    }

    /**
     * 停止加载超时检测
     */
    protected fun stopTimeoutTimer() {
        if (isFinished) return
        if (timeoutTimer.isArmed()) {
            timeoutTimer.cancel()
            AdLog.instance.info(tag, "[Timer] [加载超时检测] 取消: 耗时[${elapsedSeconds(timerStart)}s]")
        }
    }

    protected fun finishFlow() {
        // The timer must stop before finished is set, because stopTimeoutTimer returns early once
        // finished is true and would leave it armed.
        stopTimeoutTimer()
        if (finished.compareAndSet(false, true)) {
            AdLog.instance.info(tag, "[Process] 流程结束")
            MainThreadRunner.runOnMain { listener.onFlowEnd() }
        }
    }

    protected fun cancelFlow() {
        stopTimeoutTimer()
        if (finished.compareAndSet(false, true)) {
            cancelled = true
            AdLog.instance.info(tag, "[Process] 流程取消")
            MainThreadRunner.runOnMain { listener.onFlowEnd() }
        }
    }
}

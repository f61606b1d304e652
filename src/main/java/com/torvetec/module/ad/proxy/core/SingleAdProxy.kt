/*
 * Drives the load and show of one ad unit through AdManager, and passes itself as the
 * AdEventListener, so the ad callbacks come back here. doLoad starts a load only when the unit is
 * neither ready nor loading; otherwise it reports the ready unit or joins the load already
 * running. doShow shows at once when the unit is ready, and otherwise stores the context and
 * layout as a delayed show that a later load callback runs. loadStage records progress so that the
 * terminal callbacks end the flow, and isStarted and isDone expose it to other code.
 */
package com.torvetec.module.ad.proxy.core

import android.content.Context
import android.widget.FrameLayout
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.torvetec.module.ad.AdManager
import com.torvetec.module.ad.provider.AdEventListener
import com.torvetec.module.ad.util.AdLog
import com.torvetec.module.ad.util.MainThreadRunner
import com.torvetec.module.ad.util.WeakAdHost
import com.torvetec.module.ad.util.kit.elapsedSeconds

/**
 * 单广告代理类
 */
open class SingleAdProxy(
    val adUnitId: String,
    adStateListener: AdStateListener,
    preload: Boolean,
    timeoutMillis: Long?
) : TimedAdProxy(adStateListener, preload, timeoutMillis), AdEventListener {

    /**
     * Stages 1 and 2 only move forward, while 3 to 5 are terminal and the first one reached stays,
     * so a failure after a close keeps 3.
     */
    private var loadStage: Int = 0 // 广告流程阶段: 1 开始展示, 2 展示成功, 3 广告关闭, 4 加载失败, 5 展示失败

    /**
     * When this is non-null, the next load callback runs a show instead of reporting onAdLoaded to
     * the listener.
     */
    private var delayedShow: WeakAdHost? = null

    override fun createTag(): String {
        return "${super.createTag()}_Ad[${adUnitId}]"
    }

    val isStarted: Boolean
        get() = loadStage > 0

    /**
     * True once any of the terminal stages 3, 4 or 5 is reached.
     */
    val isDone: Boolean
        get() = loadStage > 2

    override fun doLoad(context: Context) {
        // Reset on every doLoad call, and both the load-success and the load-failure logs measure
        // from it.
        startTime = System.currentTimeMillis()
        val loaded = isLoaded()
        val loading = isLoading()
        when {
            !loaded && !loading -> {
                AdLog.instance.info(tag, "[Load] 开始加载")
                startTimeoutTimer()
                AdManager.getInstanceLazy().loadAd(
                    context,
                    adUnitId,
                    this
                )
            }
            // The ad is already ready, so AdManager is not called and the listener hears
            // onAdLoaded at once.
            loaded -> {
                AdLog.instance.info(tag, "[Load] 取消加载: 广告已加载")
                stopTimeoutTimer()
                listener.onAdLoaded(adUnitId)
            }
            else -> {
                // A load is already running, so this proxy is handed to AdManager.preload for it
                // and gets its own timeout.
                AdLog.instance.info(tag, "[Load] 取消加载: 广告加载中")
                AdManager.getInstanceLazy().preload(adUnitId, this)
                startTimeoutTimer()
            }
        }
    }

    override fun doShow(context: Context, layout: FrameLayout?) {
        when {
            isLoaded() -> {
                // Posted to the main thread, because the SDK show call runs on this path.
                MainThreadRunner.post(Runnable {
                    showAdNow(this, context, layout)
                })
            }
            isLoading() -> {
                AdLog.instance.info(tag, "[Show] 取消展示: 广告加载中, 创建延时展示任务")
                scheduleDelayedShow(context, layout)
            }
            isLoadTiming() -> {
                AdLog.instance.info(tag, "[Show] 取消展示: 广告定时加载中, 创建延时展示任务")
                scheduleDelayedShow(context, layout)
            }
            // Neither ready nor pending: the show is stored before load runs, so the load callback
            // finds it.
            isPreload -> {
                AdLog.instance.info(tag, "[Show] 取消展示: 广告未加载, 自动加载广告, 创建延时展示任务")
                scheduleDelayedShow(context, layout)
                load(context)
            }
            else -> {
                AdLog.instance.error(tag, "[Show] 展示失败: 广告未加载")
            }
        }
    }

    private fun showAdNow(
        proxy: SingleAdProxy,
        context: Context,
        layout: FrameLayout?
    ) {
        AdLog.instance.info(proxy.tag, "[Show] 开始展示")
        // Marks the start of showing, and the show-success, close and show-failure logs measure
        // from it.
        proxy.stopTime = System.currentTimeMillis()
        proxy.updateLoadStage(1)
        proxy.listener.onAdShown(proxy.adUnitId)
        AdManager.getInstanceLazy().showAd(context, proxy.adUnitId, layout, proxy)
    }

    override fun onAdClicked(adId: String) {
        super.onAdClicked(adId)
        // Once the flow is finished, a late callback changes nothing.
        if (isFinished) return
        // A pending delayed show replaces the onAdLoaded report, so the listener only hears
        // onAdShown from showAdNow.
        if (delayedShow == null) {
            AdLog.instance.info(tag, "[Load] 加载成功: 耗时[${elapsedSeconds(startTime)}s]")
            stopTimeoutTimer()
            listener.onAdLoaded(adUnitId)
        } else {
            AdLog.instance.info(tag, "[Load] 加载成功: 耗时[${elapsedSeconds(startTime)}s], 执行延时展示任务")
            stopTimeoutTimer()
            runDelayedShow()
        }
    }

    override fun onAdLoaded(adId: String, ext: Any?, info: AdModuleInfoBean?) {
        super.onAdLoaded(adId, ext, info)
        updateLoadStage(2)
        AdLog.instance.info(tag, "[Show] 展示成功: 耗时[${elapsedSeconds(stopTime)}s]")
    }

    override fun onVideoCompleted() {
        super.onVideoCompleted()
        updateLoadStage(3)
        AdLog.instance.info(tag, "[Process] 广告关闭: 展示[${elapsedSeconds(stopTime)}s], 结束广告流程")
        finishFlow()
    }

    override fun onAdFailedWithReason(adId: String, code: Int, msg: String) {
        super.onAdFailedWithReason(adId, code, msg)
        updateLoadStage(4)
        AdLog.instance.error(tag, "[Load] 加载失败: 耗时[${elapsedSeconds(startTime)}s], 结束广告流程")
        stopTimeoutTimer()
        finishFlow()
    }

    override fun onAdFailed(code: Int, msg: String) {
        super.onAdFailed(code, msg)
        updateLoadStage(5)
        AdLog.instance.error(tag, "[Show] 展示失败: 耗时[${elapsedSeconds(stopTime)}s], 结束广告流程")
        stopTimeoutTimer()
        finishFlow()
    }

    private fun scheduleDelayedShow(context: Context, layout: FrameLayout?) {
        delayedShow = WeakAdHost(context, layout)
    }

    private fun runDelayedShow() {
        // Cleared before use, so a second callback cannot run the same stored show twice.
        val delayedHost = delayedShow ?: return
        delayedShow = null
        val context = delayedHost.context
        // The WeakAdHost context can be null, and then the stored show is dropped with only an
        // error log.
        if (context == null) {
            AdLog.instance.error(tag, "[Show] [延时展示] 展示失败: 上下文异常")
        } else {
            AdLog.instance.info(tag, "[Show] [延时展示] 开始展示")
            show(context, delayedHost.layout)
        }
    }

    /**
     * For example, from 1, stage 2 sets 2 and a later stage 1 keeps 2; from 2, stage 4 sets 4;
     * from 3, stage 5 keeps 3.
     */
    private fun updateLoadStage(stage: Int) {
        if (stage <= 0) return
        if (stage in 1..2) {
            if (stage > loadStage) loadStage = stage
        } else {
            if (loadStage < 3) loadStage = stage
        }
    }

    private fun isLoaded(): Boolean =
        AdManager.getInstanceLazy().isReady(adUnitId)

    private fun isLoading(): Boolean =
        AdManager.getInstanceLazy().isLoading(adUnitId)
}

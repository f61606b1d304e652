/*
 * Shows the children one at a time in list order, and its own AdStateListener callbacks drive the
 * sequence. The head of ads is the current ad. show saves the context and layout, a load callback
 * for the head triggers showCurrentAd, and an ended head is removed by advanceAd so the next ad
 * gets its turn. The outer listener hears onAdShown at most once. The flow finishes when the list
 * runs out, when the head is not a SingleAdProxy, or when the saved context is gone.
 */
package com.torvetec.module.ad.proxy.core

import android.content.Context
import android.widget.FrameLayout
import com.torvetec.module.ad.util.AdLog
import com.torvetec.module.ad.util.WeakAdHost
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 管理多个广告的代理, 按顺序展示单个广告
 */
@Suppress("UNUSED")
abstract class OrderedAdProxy(
    adStateListener: AdStateListener,
    preload: Boolean,
    timeoutMillis: Long?
) : MultiAdProxy(adStateListener, preload, timeoutMillis),
    AdStateListener {

    /**
     * Kept from the last show call so showCurrentAd can show later ads after loads complete or
     * earlier ads end.
     */
    private var displayRequest: WeakAdHost? = null
    private val showStarted = AtomicBoolean(false)      // 是否触发过展示
    private val adShownNotified = AtomicBoolean(false) // 是否通知过广告展示完成

    override fun createTag(): String {
        return super.createTag() + "[Order]"
    }

    override fun show(context: Context, layout: FrameLayout?) {
        showStarted.set(true)
        // Saved before super.show, because doShow may reach showCurrentAd at once and read it.
        displayRequest = WeakAdHost(context, layout)
        super.show(context, layout)
    }

    // 展示当前广告
    override fun showCurrentAd() {
        if (isFinished) return
        if (isLoadTiming()) {
            //定时加载情况, 取消展示流程
            AdLog.instance.info(tag, "[Show] 取消展示: 广告延时加载中, 等待广告加载完成")
            return
        }
        val current = getCurrentAd()
        if (current == null) {
            AdLog.instance.info(tag, "[Show] 结束展示: 已展示所有广告")
            finishFlow()
            return
        }
        // With ads [A, B, C] and A already done, A is removed and B is tried in the same call.
        if (current.isFinished || current.isDone) {
            //当前广告流程已结束, 尝试展示下一个广告
            AdLog.instance.error(tag, "[Show] 取消展示: 广告[${current.adUnitId}] 已结束, 尝试展示下一个广告")
            advanceAd()
            return
        }
        // A head that has started showing is left alone; an onFlowEnd received after it ends
        // advances the list.
        if (current.isStarted) {
            AdLog.instance.error(tag, "[Show] 取消展示: 广告[${current.adUnitId}] 展示中, 等待广告展示完成")
            return
        }
        //当前广告未触发展示, 尝试展示当前广告
        val request = displayRequest
        val context = request?.context
        val layout = request?.layout
        // 展示上下文为空, 结束展示流程
        if (context == null) {
            AdLog.instance.error(tag, "[Show] 展示异常: 上下文异常")
            finishFlow()
            return
        }
        // 展示当前广告
        current.show(context, layout)
    }

    override fun onAdLoaded(adUnitId: String) {
        super<AdStateListener>.onAdLoaded(adUnitId)
        if (isFinished) {
            return
        }
        if (!showStarted.get()) {
            AdLog.instance.error(tag, "[Load] 加载成功: ID[$adUnitId], 展示未调用")
            return
        }
        // Only a load of the head leads to a show; a later ad that loads first is shown when
        // advanceAd reaches it.
        val current = getCurrentAd() ?: return
        if (current.adUnitId == adUnitId) {
            //当前首位广告加载完成
            val message = "[Load] 加载成功: ID[$adUnitId], 首位广告, 开始展示"
            AdLog.instance.info(tag, message)
            showCurrentAd()
        } else {
            //非首位广告加载完成
            val message = "[Load] 加载成功: ID[$adUnitId], 非首广告, 等待展示"
            AdLog.instance.error(tag, message)
        }
    }

    override fun onAdShown(adUnitId: String) {
        super<AdStateListener>.onAdShown(adUnitId)
        if (isFinished) {
            return
        }
        //过滤重复的展示回调，确保只通知一次
        if (adShownNotified.compareAndSet(false, true)) {
            listener.onAdShown(adUnitId)
        }
    }

    // 单个广告结束
    override fun onFlowEnd() {
        // One child ad ended. If it is the head, it is dropped and the next one is tried.
        super<AdStateListener>.onFlowEnd()
        if (this.isFinished) {
            //流程已结束, 不再展示下一个广告
            return
        }
        // A non-head ad that ended waits; showCurrentAd skips it when its turn comes.
        val current = getCurrentAd()
        if (current != null && !current.isFinished && !current.isDone) {
            return
        }
        // 展示下一个广告
        advanceAd()
    }

    protected fun getCurrentAd(): SingleAdProxy? {
        // A head that is not a SingleAdProxy gives null, which showCurrentAd treats as all ads
        // shown.
        return ads.firstOrNull() as? SingleAdProxy
    }

    protected fun advanceAd() {
        if (ads.isNotEmpty()) {
            // If the removed ad was the last, the following showCurrentAd finds no head and
            // finishes the flow.
            ads.removeFirst()
            // 展示广告
            showCurrentAd()
        } else {
            finishFlow()
        }
    }
}

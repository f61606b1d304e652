/*
 * Spreads one flow over a lazily built list of child controllers. load loads every child, cancel
 * ends this flow and then cancels each child, and show hands off to the subclass's showCurrentAd.
 * An empty list ends the flow, except when show arrives while the delayed-load timer is armed;
 * then it only logs and waits.
 */
package com.torvetec.module.ad.proxy.core

import android.content.Context
import android.widget.FrameLayout
import com.torvetec.module.ad.util.AdLog

/**
 * 管理多个广告的代理
 */
abstract class MultiAdProxy(
    adStateListener: AdStateListener,
    preload: Boolean,
    timeoutMillis: Long?
) : TimedAdProxy(adStateListener, preload, timeoutMillis) {

    /**
     * Built by createAdList on first access to ads and then reused, so subclasses change this same
     * list.
     */
    private val adList: MutableList<AdController> by lazy {
        createAdList()
    }

    protected val ads: MutableList<AdController>
        get() = adList

    protected abstract fun createAdList(): MutableList<AdController>

    override fun createTag(): String {
        return super.createTag() + "_Multi"
    }

    override fun cancel() {
        super.cancel()
        for (ad in ads) {
            ad.cancel()
        }
    }

    override fun doLoad(context: Context) {
        if (ads.isEmpty()) {
            AdLog.instance.info(tag, "[Process] 流程结束: 广告列表为空")
            finishFlow()
            return
        }
        // 加载所有广告
        for (ad in ads) {
            // 加载广告
            ad.load(context)
        }
    }

    override fun doShow(context: Context, layout: FrameLayout?) {
        if (ads.isEmpty()) {
            if (isLoadTiming()) {
                //定时加载情况, 加载列表为空
                val message = "[Show] 等待展示: 广告等待加载中, 当前广告列表为空"
                AdLog.instance.info(tag, message)
            } else {
                val message = "[Process] 流程结束: 广告列表为空"
                AdLog.instance.info(tag, message)
                finishFlow()
                return
            }
        } else {
            // 展示当前广告
            showCurrentAd()
        }
    }

    /**
     * 展示当前广告
     */
    protected abstract fun showCurrentAd()
}

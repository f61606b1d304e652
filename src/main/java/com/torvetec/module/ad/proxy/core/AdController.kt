/*
 * Declares the load, show into an optional FrameLayout, and cancel contract that the ad proxies
 * here implement.
 */
package com.torvetec.module.ad.proxy.core

import android.content.Context
import android.widget.FrameLayout

interface AdController {
    /**
     * 加载广告
     */
    fun load(context: Context)

    /**
     * 展示广告
     */
    fun show(context: Context, layout: FrameLayout? = null)

    /**
     * 取消加载展示
     */
    fun cancel()
}

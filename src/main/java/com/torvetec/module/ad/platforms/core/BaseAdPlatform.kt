package com.torvetec.module.ad.platforms.core

import android.app.Activity
import android.content.Context
import android.util.Size
import android.widget.FrameLayout
import com.cs.bd.ad.params.OuterAdLoader
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.util.AdLog

/**
 * One ad of one platform: loads itself for the loader and shows itself into the cache's listener.
 */
abstract class BaseAdPlatform(
    protected val activity: Activity,
    val slotId: Int,
    val adRealId: String,
) {
    val logTag: String by lazy { buildLogTag() }

    abstract fun loadAdInternal(listener: OuterAdLoader.OuterSdkAdSourceListener, slotId: Int, size: Size?)

    /**
     * @return whether the show was started; the outcome arrives through the listeners
     */
    abstract fun showAdInternal(context: Context, adCache: AdCache, adVirtualId: String, container: FrameLayout?): Boolean

    protected open fun buildLogTag(): String = "${javaClass.simpleName}_[$slotId]"

    /**
     * The screen size in px, the size an ad takes when none is requested.
     */
    fun getAdSize(): Size {
        val metrics = activity.resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }

    fun logLoadInfo(message: String) {
        AdLog.info(logTag, "[Load] $message")
    }

    fun logLoadError(message: String) {
        AdLog.error(logTag, "[Load] $message")
    }

    fun logShowInfo(message: String) {
        AdLog.info(logTag, "[Show] $message")
    }

    fun logShowError(message: String) {
        AdLog.error(logTag, "[Show] $message")
    }
}

package com.torvetec.module.ad.proxy.core

import android.content.Context
import android.widget.FrameLayout

/**
 * Load and show steps that can wait for a delay.
 */
interface AdProxy2 {
    fun startLoad(context: Context, intervalMillis: Long)

    fun skipLoadDelay()

    fun startShow(context: Context, layout: FrameLayout?, intervalMillis: Long)

    fun skipShowDelay()

    fun isLoadTiming(): Boolean
}

package com.torvetec.module.ad.provider

import android.app.Activity
import android.content.Context
import android.util.Size
import android.widget.FrameLayout

interface AdProvider {
    fun initialize(context: Context)

    fun isReady(adUnitId: String): Boolean

    fun isLoading(adUnitId: String): Boolean

    fun loadAd(context: Context, adUnitId: String, adType: Int, adSize: Size?)

    fun showAd(context: Context, adUnitId: String, container: FrameLayout?)

    /**
     * True while a full-screen ad is on screen over the activity.
     */
    fun tryShow(activity: Activity): Boolean
}

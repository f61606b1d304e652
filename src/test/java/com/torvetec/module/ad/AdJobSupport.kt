/*
 * Gives the ad job tests an Application wired into BaseApplication and AppHelper, and lets them
 * set each slot's config item directly through AdSdkApi and move the main looper's clock. The
 * tests then find ad views by their "Ad" text and read RecordingStateListener to see which units
 * loaded and showed and how often the flow ended.
 */
package com.torvetec.module.ad

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.torvetec.module.ad.proxy.core.AdStateListener
import com.torvetec.module.common.AppHelper
import com.torvetec.module.framework.base.BaseApplication
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

fun testApplication(): Application =
    RuntimeEnvironment.getApplication().also {
        // The static application is set first, so AppHelper.init runs with it in place.
        BaseApplication.sApplication = it
        AppHelper.init()
    }

/** Serves the module's config item, as the ad SDK's config server would. */
fun serveModule(unitId: String, advDataSource: Int, onlineAdvType: Int, placementId: String) {
    AdSdkApi.setModuleConfig(BaseModuleDataItemBean().apply {
        // The unit id must be numeric, since toInt throws NumberFormatException otherwise; it
        // becomes both the module id and the virtual module id, so "2001" gives 2001 for each.
        moduleId = unitId.toInt()
        virtualModuleId = unitId.toInt()
        this.advDataSource = advDataSource
        this.onlineAdvType = onlineAdvType
        adId = placementId
    })
}

fun idle(millis: Long = 0) {
    // Moves the paused main looper's clock forward by millis and runs the tasks that come due;
    // with 0 it runs only what is due now.
    shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)
}

/**
 * Depth-first search that collects each TextView whose text equals "Ad", visiting group children
 * in index order; other leaf views add nothing.
 */
fun adViews(root: View): List<TextView> = when (root) {
    is TextView -> if (root.text == "Ad") listOf(root) else emptyList()
    is ViewGroup -> (0 until root.childCount).flatMap { adViews(root.getChildAt(it)) }
    else -> emptyList()
}

class RecordingStateListener : AdStateListener {
    val loaded = mutableListOf<String>()
    val shown = mutableListOf<String>()
    /**
     * Counts onFlowEnd calls; the tests expect 0 while a flow runs and 1 after it ends.
     */
    var ended = 0

    override fun onAdLoaded(adUnitId: String) {
        loaded += adUnitId
    }

    override fun onAdShown(adUnitId: String) {
        shown += adUnitId
    }

    override fun onFlowEnd() {
        ended++
    }
}

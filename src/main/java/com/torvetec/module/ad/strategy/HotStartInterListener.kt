/*
 * Handles hot-start interstitial events: it shows the loaded ad if the activity is still alive and
 * started, and when the flow ends it stamps the time that isInterDue measures from.
 */
package com.torvetec.module.ad.strategy

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.torvetec.module.ad.proxy.SingleInterAdProxy
import com.torvetec.module.ad.proxy.core.AdStateListener
import com.torvetec.module.ad.util.TimestampStore
import com.torvetec.module.ad.util.kit.isAtLeastStarted
import java.lang.ref.WeakReference

/**
 * 热启动插屏广告状态监听
 */
class HotStartInterListener(
    private val activityRef: WeakReference<Activity>,
    private val proxies: ArrayList<SingleInterAdProxy>
) : AdStateListener {

    override fun onAdLoaded(adUnitId: String) {
        super.onAdLoaded(adUnitId)
        // 新广告加载成功
        val activity = activityRef.get() ?: return
        if (activity is LifecycleOwner && !activity.isAtLeastStarted()) return
        // loadInter adds the proxy right after constructing it, so index 0 is this listener's own
        // proxy; getOrNull covers an empty list.
        proxies.getOrNull(0)?.show(activity)
    }

    override fun onFlowEnd() {
        super.onFlowEnd()
        TimestampStore.setTimestamp("key_last_splash_interstitial_ad_time")
    }
}

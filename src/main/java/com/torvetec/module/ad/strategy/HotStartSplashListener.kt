/*
 * Handles hot-start splash events: it shows the loaded splash in a live, started activity, and
 * when the flow ends it stamps the splash time and may chain into an interstitial.
 */
package com.torvetec.module.ad.strategy

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.torvetec.module.ad.proxy.SingleSplashAdProxy
import com.torvetec.module.ad.proxy.core.AdStateListener
import com.torvetec.module.ad.util.TimestampStore
import com.torvetec.module.ad.util.kit.isAtLeastStarted
import java.lang.ref.WeakReference

/**
 * 热启动开屏广告状态监听，流程结束后按间隔尝试加载插屏
 */
class HotStartSplashListener(
    private val activityRef: WeakReference<Activity>,
    private val proxies: ArrayList<SingleSplashAdProxy>
) : AdStateListener {
    override fun onAdLoaded(adUnitId: String) {
        super.onAdLoaded(adUnitId)
        // 新广告加载成功
        val activity = activityRef.get() ?: return
        if (activity is LifecycleOwner && !activity.isAtLeastStarted()) return
        proxies.getOrNull(0)?.show(activity)
    }

    override fun onFlowEnd() {
        super.onFlowEnd()
        TimestampStore.setTimestamp("key_last_splash_ad_time")
        // An interstitial follows only when its own interval has also passed; nothing happens if
        // the activity has already been collected.
        val activity = activityRef.get() ?: return
        if (HotStartStrategy.isInterDue()) {
            HotStartStrategy.loadInter(activity)
        }
    }
}

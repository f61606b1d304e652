/*
 * Holds the cold-start splash children, one SingleSplashAdProxy per ad unit id, in the order
 * addProxy appended them. Each child gets the Context, the shared splashStartTime and the timeout,
 * and uses this parent as its state listener. Adding and removing do nothing once isFinished is
 * true, and HotStart is always refused.
 */
package com.torvetec.module.ad.proxy

import android.content.Context
import com.torvetec.module.ad.proxy.core.AdController
import com.torvetec.module.ad.proxy.core.AdStateListener
import com.torvetec.module.ad.proxy.core.OrderedAdProxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 冷启动开屏广告请求代理
 * slot1、2、3 只存在在代理中
 * slot4 不在代理中
 */
class ColdStartSplashProxy(
    private val appContext: Context,
    private val splashStartTime: Long,
    adStateListener: AdStateListener,
    timeoutMillis: Long?,
) : OrderedAdProxy(adStateListener, false, timeoutMillis) {

    /**
     * Copy-on-write keeps iteration elsewhere safe from ConcurrentModificationException while
     * children change.
     */
    override fun createAdList(): MutableList<AdController> {
        return CopyOnWriteArrayList()
    }

    fun addProxy(adType: SingleSplashAdProxy.AdType) {
        if (isFinished) return

        if (adType == SingleSplashAdProxy.AdType.HotStart) return

        val id = adType.toAdUnitId()

        // Matching by ad unit id makes repeated adds of one type a no-op. The cast assumes every
        // entry came from createProxy.
        val temp = ads.firstOrNull {
            (it as SingleSplashAdProxy).adUnitId == id
        }

        if (temp == null) {
            ads.add(createProxy(adType))
        }
    }

    fun removeProxy(adType: SingleSplashAdProxy.AdType) {
        if (isFinished) return

        val id = adType.toAdUnitId()

        // Removing a type that was never added finds nothing and leaves the list unchanged.
        val temp = ads.firstOrNull {
            (it as SingleSplashAdProxy).adUnitId == id
        }

        if (temp != null) {
            ads.remove(temp)
        }
    }

    /**
     * Every child gets the same splashStartTime, so their elapsed-seconds fields share one
     * reference.
     */
    private fun createProxy(type: SingleSplashAdProxy.AdType): AdController {
        return SingleSplashAdProxy(
            appContext = appContext,
            adType = type,
            splashStartTime = splashStartTime,
            adStateListener = this,
            timeoutMillis = timeoutMillis
        )
    }

    override fun createTag(): String {
        return "AdProxy_ColdStart_Splash"
    }
}

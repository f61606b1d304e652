/*
 * Keeps an ordered list of cold-start interstitial children for one parent, one SingleInterAdProxy
 * per ad unit id, and each child reports its state back to this parent. Callers add or remove
 * children by AdType. Once isFinished is true, both of those calls do nothing, while hasProxy
 * still answers.
 */
package com.torvetec.module.ad.proxy

import android.content.Context
import com.torvetec.module.ad.proxy.core.AdController
import com.torvetec.module.ad.proxy.core.AdStateListener
import com.torvetec.module.ad.proxy.core.OrderedAdProxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 冷启动插页广告请求代理
 * slot5、6、7 只存在在代理中
 */
class ColdStartHomeInterProxy(
    private val appContext: Context,
    adStateListener: AdStateListener,
    timeoutMillis: Long? = null,
) : OrderedAdProxy(adStateListener, false, timeoutMillis) {

    /**
     * A CopyOnWriteArrayList lets children be added or removed while the list is iterated
     * elsewhere, without ConcurrentModificationException.
     */
    override fun createAdList(): MutableList<AdController> {
        return CopyOnWriteArrayList()
    }

    fun addProxy(adType: SingleInterAdProxy.AdType) {
        if (isFinished) return

        // HotStart is always refused, so its slot8Id unit never enters this list through addProxy.
        if (adType == SingleInterAdProxy.AdType.HotStart) return

        val id = adType.toAdUnitId()

        // Matching is by ad unit id, so adding the same type twice leaves a single child. The cast
        // assumes every entry is a SingleInterAdProxy, as createProxy builds them.
        val temp = ads.firstOrNull {
            (it as SingleInterAdProxy).adUnitId == id
        }

        if (temp == null) {
            // Appends at the end, so list order follows the order of successful addProxy calls.
            ads.add(createProxy(adType))
        }
    }

    fun removeProxy(adType: SingleInterAdProxy.AdType) {
        if (isFinished) return

        val id = adType.toAdUnitId()

        val temp = ads.firstOrNull {
            (it as SingleInterAdProxy).adUnitId == id
        }

        if (temp != null) {
            ads.remove(temp)
        }
    }

    fun hasProxy(adType: SingleInterAdProxy.AdType): Boolean {
        if (ads.isEmpty()) return false

        val id = adType.toAdUnitId()
        return ads.any {
            (it as SingleInterAdProxy).adUnitId == id
        }
    }

    private fun createProxy(type: SingleInterAdProxy.AdType): AdController {
        return SingleInterAdProxy(
            appContext = appContext,
            adType = type,
            adStateListener = this,
            timeoutMillis = timeoutMillis,
        )
    }

    override fun createTag(): String {
        return "AdProxy_ColdStart_HomeInter"
    }
}

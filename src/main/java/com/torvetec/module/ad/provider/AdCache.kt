/*
 * Keeps three maps keyed by ad unit id: loaded ad info, event listeners and cached flags. AdAction
 * reads and writes all three. Subclasses implement AdProvider and may override canShow and
 * isExpired. getValidAdInfo removes an expired entry as it reads it.
 */
package com.torvetec.module.ad.provider

import android.app.Activity
import com.torvetec.module.ad.AdInfoWrap

abstract class AdCache : AdProvider {

    private val adInfoWraps = mutableMapOf<String, AdInfoWrap>()

    private val listeners = mutableMapOf<String, AdEventListener>()

    private val cachedFlags = mutableMapOf<String, Boolean>()

    fun setListener(adUnitId: String, listener: AdEventListener) {
        listeners[adUnitId] = listener
    }

    fun removeListener(adUnitId: String): AdEventListener? = listeners.remove(adUnitId)

    fun getListener(adUnitId: String): AdEventListener? = listeners[adUnitId]

    fun putAdInfo(adUnitId: String, adInfoWrap: AdInfoWrap) {
        adInfoWraps[adUnitId] = adInfoWrap
    }

    fun removeAdInfo(adUnitId: String) {
        adInfoWraps.remove(adUnitId)
    }

    fun getAdInfo(adUnitId: String): AdInfoWrap? = adInfoWraps[adUnitId]

    /**
     * Returns null for a missing entry and deletes an expired one. For example, an entry loaded
     * five hours ago exceeds the four-hour default, so it is removed here.
     */
    fun getValidAdInfo(adUnitId: String): AdInfoWrap? {
        val adInfo = adInfoWraps[adUnitId] ?: return null
        if (isExpired(adInfo.timestamp)) {
            adInfoWraps.remove(adUnitId)
            return null
        }
        return adInfo
    }

    /**
     * Calls getValidAdInfo, so checking can remove an expired entry.
     */
    fun hasValidAd(adUnitId: String): Boolean {
        return getValidAdInfo(adUnitId) != null
    }

    /**
     * Returns false for ids whose flag was never set.
     */
    fun isCached(adUnitId: String): Boolean = cachedFlags[adUnitId] ?: false

    fun setCached(adUnitId: String, cached: Boolean) {
        cachedFlags[adUnitId] = cached
    }

    /**
     * Reads the map without an expiry check, so it can return the object of an expired entry that
     * has not yet been removed.
     */
    fun getAdObject(adUnitId: String): Any? = adInfoWraps[adUnitId]?.adObject

    /**
     * 判断是否展示
     *
     * @param activity Activity
     * @return Boolean
     */
    open fun canShow(activity: Activity): Boolean {
        // 默认不控制展示，由子类自行决定展示时机
        return false
    }

    /**
     * 判断缓存的广告是否已经过期
     *
     * @param loadTime Long
     * @return Boolean
     */
    open fun isExpired(loadTime: Long): Boolean {
        // 当缓存超过四小时则认为过期
        return System.currentTimeMillis() - loadTime > 4 * 60 * 60 * 1000L
    }
}

/*
 * Process-wide facade over the AdCache interface, backed by an AdManagerProvider that is created
 * on first use. Every method delegates to the provider. loadAdWithSize and showAd first register
 * the caller's listener for the ad unit through preload, so it is in place before the provider
 * acts.
 */
package com.torvetec.module.ad

import android.app.Activity
import android.content.Context
import android.util.Size
import android.widget.FrameLayout
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.provider.AdEventListener
import com.torvetec.module.ad.provider.AdManagerProvider

class AdManager {

    companion object {
        /**
         * SYNCHRONIZED lazy creates exactly one instance, even if several threads reach it first
         * at the same time.
         */
        val instance: AdManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdManager() }

        @JvmStatic
        fun getInstanceLazy(): AdManager = instance
    }

    /**
     * The provider is built on its first use. init should run before load or show calls;
     * AdEntry.onUserAgreed triggers it.
     */
    private val provider: AdCache by lazy { AdManagerProvider() }

    fun init(context: Context) {
        provider.initialize(context)
    }

    fun isReady(adUnitId: String): Boolean = provider.isReady(adUnitId)

    fun isLoading(adUnitId: String): Boolean = provider.isLoading(adUnitId)

    fun preload(adUnitId: String, listener: AdEventListener) {
        provider.setListener(adUnitId, listener)
    }

    fun loadAd(context: Context, adUnitId: String, listener: AdEventListener) {
        // Fixes adType to 1 and passes no size.
        loadAdWithSize(context, adUnitId, 1, null, listener)
    }

    fun loadAdWithSize(context: Context, adUnitId: String, adType: Int, adSize: Size?, listener: AdEventListener) {
        preload(adUnitId, listener)
        provider.loadAd(context, adUnitId, adType, adSize)
    }

    fun showAd(context: Context, adUnitId: String, container: FrameLayout?, listener: AdEventListener?) {
        // When listener is null, no listener is set here and the provider shows the ad without one
        // being registered by this call.
        listener?.let { preload(adUnitId, it) }
        provider.showAd(context, adUnitId, container)
    }

    fun showInterstitial(activity: Activity): Boolean = provider.tryShow(activity)

}

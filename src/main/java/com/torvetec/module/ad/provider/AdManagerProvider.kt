/*
 * loadAd sends one request per unit, each with a fresh SdkListener. Its onAdInfoFinish stores the
 * module info and caches the first ad object. showAd later takes that object as a BaseAdPlatform
 * and shows it with this provider as its cache. fullScreenShowing tracks full-screen shows from
 * start until the SDK reports a close, and tryShow and canShow only report whether that set is
 * non-empty.
 */
package com.torvetec.module.ad.provider

import android.app.Activity
import android.content.Context
import android.util.Size
import android.widget.FrameLayout
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.cs.bd.ad.manager.AdSdkManager
import com.cs.bd.ad.params.AdSdkParamsBuilder
import com.cs.bd.statistics.AdDataSources
import com.torvetec.module.ad.AdInfoWrap
import com.torvetec.module.ad.platforms.core.BaseAdPlatform
import com.torvetec.module.ad.platforms.gromore.GroMoreOuterAdLoader
import com.torvetec.module.ad.platforms.gromore.GroMoreSdkInitializer
import com.torvetec.module.ad.platforms.topon.TopOnOuterAdLoader
import com.torvetec.module.ad.platforms.topon.TopOnSdkInitializer
import com.torvetec.module.ad.util.AdLog

/**
 * Loads each ad unit (an ad SDK module id) through the ad SDK, which picks the unit's source from
 * its config: GroMore and TopOn units come back to this app's own loaders. Keeps the loaded ad per
 * unit and turns the SDK's callbacks into the unit's AdActions.
 */
internal class AdManagerProvider : AdCache() {

    /**
     * The SDK bean of each unit's last load, read by isFullScreen and removed on close.
     */
    private val moduleInfos = mutableMapOf<String, AdModuleInfoBean>()

    private val fullScreenShowing = mutableSetOf<String>()

    override fun initialize(context: Context) {
        GroMoreSdkInitializer.init(context)
        TopOnSdkInitializer.init(context)
    }

    override fun isReady(adUnitId: String): Boolean = hasValidAd(adUnitId)

    override fun isLoading(adUnitId: String): Boolean = isCached(adUnitId)

    override fun loadAd(context: Context, adUnitId: String, adType: Int, adSize: Size?) {
        // Unit ids must be numeric module ids, e.g. "1001" gives 1001; any other id fails at once
        // with no SDK request.
        val moduleId = adUnitId.toIntOrNull()
        if (moduleId == null) {
            AdAction.LoadFailed(adUnitId, -1, "未知广告ID", true).apply(this)
            return
        }
        AdLog.info(TAG, "[Load] ID[$adUnitId]")
        AdAction.Shown(adUnitId).apply(this)
        // Each request gets new GroMore and TopOn loaders carrying this call's adType and adSize,
        // and a listener bound to this unit.
        val params = AdSdkParamsBuilder.Builder(context, moduleId, null, SdkListener(adUnitId))
            .outerAdLoader(AdDataSources.GROMORE, GroMoreOuterAdLoader(context, adType, adSize))
            .outerAdLoader(AdDataSources.TOPON, TopOnOuterAdLoader(context, adType, adSize))
            .build()
        AdSdkApi.loadAdBean(params)
    }

    override fun showAd(context: Context, adUnitId: String, container: FrameLayout?) {
        // A missing cached ad and one that is not a BaseAdPlatform both fail with code 21.
        val ad = getValidAdInfo(adUnitId)?.adObject as? BaseAdPlatform
        if (ad == null) {
            AdAction.Failure(adUnitId, 21, "没有广告对象", true).apply(this)
            return
        }
        AdLog.info(TAG, "[Show] ID[$adUnitId]")
        // The unit counts as full-screen only if the show started and its loaded module type is in
        // FULL_SCREEN_TYPES.
        if (ad.showAdInternal(context, this, adUnitId, container) && isFullScreen(adUnitId)) {
            fullScreenShowing += adUnitId
        }
    }

    override fun tryShow(activity: Activity): Boolean = canShow(activity)

    /**
     * Ignores the activity: a full-screen ad of any unit counts.
     */
    override fun canShow(activity: Activity): Boolean = fullScreenShowing.isNotEmpty()

    /**
     * With no stored module info the type is null, which is not in the set, so the result is
     * false.
     */
    private fun isFullScreen(adUnitId: String): Boolean =
        moduleInfos[adUnitId]?.moduleDataItemBean?.onlineAdvType in FULL_SCREEN_TYPES

    private inner class SdkListener(private val adUnitId: String) : AdSdkManager.ILoadAdvertDataListener {
        override fun onRequest(moduleDataItem: BaseModuleDataItemBean) {}

        override fun onAdInfoFinish(isCache: Boolean, bean: AdModuleInfoBean?) {
            // Only the first ad of the list is kept; a null bean, list or object is reported as
            // load failure 21.
            val adObject = bean?.sdkAdSourceAdInfoBean?.adViewList?.firstOrNull()?.adObject
            if (adObject == null) {
                onAdFail(21)
                return
            }
            // The module info is stored before the Loaded action, so a show started on Loaded can
            // already be classed as full-screen.
            moduleInfos[adUnitId] = bean
            putAdInfo(adUnitId, AdInfoWrap(adObject))
            AdAction.Loaded(adUnitId, isCache).apply(this@AdManagerProvider)
        }

        override fun onAdFail(statusCode: Int) {
            AdAction.LoadFailed(adUnitId, statusCode, "加载失败", true).apply(this@AdManagerProvider)
        }

        override fun onAdShowed(adObject: Any?) {
            AdAction.ObjectLoaded(adUnitId, adObject, moduleInfos[adUnitId]).apply(this@AdManagerProvider)
        }

        override fun onAdClicked(adObject: Any?) {
            AdAction.Destroy(adUnitId).apply(this@AdManagerProvider)
        }

        override fun onAdClosed(adObject: Any?) {
            // The unit is cleared before the Refresh action runs, so canShow already reflects the
            // close.
            fullScreenShowing -= adUnitId
            moduleInfos.remove(adUnitId)
            AdAction.Refresh(adUnitId).apply(this@AdManagerProvider)
        }

        override fun onRewardGained(adObject: Any?) {
            AdAction.Pause(adUnitId).apply(this@AdManagerProvider)
        }

        override fun onVideoPlayStart(adObject: Any?) {}

        override fun onVideoPlayFinish(adObject: Any?) {}

        override fun onAdImageFinish(bean: AdModuleInfoBean?) {}

        override fun onAdRevenueFetched(revenue: Any?) {}
    }

    companion object {
        private const val TAG = "AdManagerProvider"

        // Interstitial, reward and splash cover the screen.
        private val FULL_SCREEN_TYPES = setOf(2, 4, 7, 8)
    }
}

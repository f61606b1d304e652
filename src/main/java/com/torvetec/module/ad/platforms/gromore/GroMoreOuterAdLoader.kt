/*
 * Sends splash, interstitial, feed and banner load requests to the matching GroMore ad class
 * through loadWithFactory. Loading only proceeds when the loader's context is an Activity;
 * otherwise it logs an error and reports onFinish(null). Creating and loading the ad is held back
 * until GroMoreSdkInitializer.initResult is true. If it is already true the load runs at once;
 * otherwise a one-shot observer, registered on the main thread, starts the load when the value
 * turns true. Each ad receives the listener together with slotId and size from BaseAdSourceLoader.
 */
package com.torvetec.module.ad.platforms.gromore

import android.app.Activity
import android.content.Context
import android.util.Size
import androidx.lifecycle.Observer
import com.cs.bd.ad.params.OuterAdLoader.OuterSdkAdSourceListener
import com.torvetec.module.ad.platforms.core.BaseAdSourceLoader
import com.torvetec.module.ad.util.AdLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GroMoreOuterAdLoader(context: Context, adVirtualId: Int, size: Size?) :
    BaseAdSourceLoader(context, adVirtualId, size, "GroMore_OuterLoader") {

    override fun loadSplashAd(adVirtualId: Int, adRealId: String, adListener: OuterSdkAdSourceListener) {
        loadWithFactory(adVirtualId, adRealId, adListener, "Splash") { activity ->
            GroMoreSplashAd(activity, adVirtualId, adRealId)
        }
    }

    override fun loadAdvType12(adVirtualId: Int, adRealId: String, adListener: OuterSdkAdSourceListener) {
    }

    override fun loadAdvType13(adVirtualId: Int, adRealId: String, adListener: OuterSdkAdSourceListener) {
        loadWithFactory(adVirtualId, adRealId, adListener, "Inter") { activity ->
            GromoreInterstitialAd(activity, adVirtualId, adRealId)
        }
    }

    override fun loadInfoFlowNativeAd(adVirtualId: Int, adRealId: String, adListener: OuterSdkAdSourceListener) {
        loadWithFactory(adVirtualId, adRealId, adListener, "Feed") { activity ->
            GroMoreFeedAd(activity, adVirtualId, adRealId)
        }
    }

    override fun loadBannerAd(adVirtualId: Int, adRealId: String, adListener: OuterSdkAdSourceListener) {
        loadWithFactory(adVirtualId, adRealId, adListener, "Banner") { activity ->
            GMBannerAdWrapper(activity, adVirtualId, adRealId)
        }
    }

    private fun loadWithFactory(
        adVirtualId: Int,
        adRealId: String,
        adListener: OuterSdkAdSourceListener,
        adTypeName: String,
        createAd: (Activity) -> GroMoreBaseAd,
    ) {
        // For example, adTypeName "Feed" with adVirtualId 7 gives a tag ending in "_Feed[7]".
        val logTag = "${getPlatformName()}_$adTypeName[$adVirtualId]"
        // Copying context into a local val lets the smart cast to Activity still hold inside the
        // deferred lambda.
        val hostActivity = context
        if (hostActivity is Activity) {
            runWhenInitialized(logTag) {
                // The ad object is only created once initialization is confirmed, so no ad
                // instance exists while the load is still waiting.
                createAd(hostActivity).loadAdInternal(adListener, slotId, size)
            }
            return
        }

        AdLog.error(logTag, "[Load] 加载失败: Context参数需要传入Activity")
        // A null result ends the request at once, so the caller is not left waiting for a callback
        // that never comes.
        adListener.onFinish(null)
    }

    /**
     * Runs onReady now if initResult is already true; otherwise runs it once, the first time
     * initResult changes to true.
     */
    private fun runWhenInitialized(logTag: String, onReady: () -> Unit) {
        val initResult = GroMoreSdkInitializer.initResult
        if (initResult.value == true) {
            AdLog.info(logTag, "[Load] 开始加载: 广告平台已初始化")
            onReady()
            return
        }

        AdLog.error(logTag, "[Load] 等待加载: 广告平台未初始化完成")

        // 平台初始化完成后移除观察者并开始加载。
        val observer = object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                // A null or false value keeps the observer registered, so it goes on waiting for a
                // later true.
                if (value == true) {
                    AdLog.info(logTag, "[Load] 开始加载: 广告平台已初始化")
                    initResult.removeObserver(this)
                    onReady()
                }
            }
        }

        // observeForever has to be called on the main thread. If the value turned true before
        // registration, observeForever still delivers it, so the load is not lost.
        CoroutineScope(Dispatchers.Main).launch  {
            initResult.observeForever(observer)
        }
    }
}

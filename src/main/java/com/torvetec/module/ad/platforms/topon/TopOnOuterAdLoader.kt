/*
 * Routes each ad-type load request to a factory lambda that builds the matching AbstractTopOnAd
 * subclass, and every request passes through loadAdWithFactory. That method requires the loader's
 * context to be an Activity and otherwise finishes with a null result. It then defers building and
 * loading the ad until TopOnSdkInitializer.ready is true, either right away or by observing that
 * LiveData. A new ad object is created for each request and receives the loader's slotId and size.
 */
package com.torvetec.module.ad.platforms.topon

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

/**
 * TopOn 广告加载器
 *
 * 功能：
 * - 提供闪屏/插屏/原生/横幅/激励视频加载接口
 */
class TopOnOuterAdLoader(
    context: Context,
    preferredSlotId: Int,
    preferredSize: Size?
) : BaseAdSourceLoader(context, preferredSlotId, preferredSize, "AnyThink_OuterLoader") {

    /**
     * 加载闪屏广告
     */
    override fun loadSplashAd(
        adVirtualId: Int, adRealId: String, listener: OuterSdkAdSourceListener
    ) {
        val tag = "Splash"
        // The factory runs only once the SDK is ready, so no ad object exists while the request
        // waits.
        loadAdWithFactory(adVirtualId, adRealId, listener, tag) { activity ->
            TopOnSplashAd(activity, adVirtualId, adRealId)
        }
    }

    /**
     * 加载插屏广告
     */
    override fun loadAdvType13(
        adVirtualId: Int, adRealId: String, listener: OuterSdkAdSourceListener
    ) {
        val tag = "Inter"
        loadAdWithFactory(adVirtualId, adRealId, listener, tag) { activity ->
            TopOnInterstitialAdapter(activity, adVirtualId, adRealId)
        }
    }

    /**
     * 加载信息流原生广告
     */
    override fun loadInfoFlowNativeAd(
        adVirtualId: Int, adRealId: String, listener: OuterSdkAdSourceListener
    ) {
        val tag = "Feed"
        loadAdWithFactory(adVirtualId, adRealId, listener, tag) { activity ->
            TopOnNativeAd(activity, adVirtualId, adRealId)
        }
    }

    /**
     * 加载横幅广告
     */
    override fun loadBannerAd(
        adVirtualId: Int, adRealId: String, listener: OuterSdkAdSourceListener
    ) {
        val tag = "Banner"
        loadAdWithFactory(adVirtualId, adRealId, listener, tag) { activity ->
            TopOnBannerAd(activity, adVirtualId, adRealId)
        }
    }

    /**
     * 加载激励视频广告
     */
    override fun loadAdvType12(
        adVirtualId: Int, adRealId: String, listener: OuterSdkAdSourceListener
    ) {
        val tag = "Reward"
        loadAdWithFactory(adVirtualId, adRealId, listener, tag) { activity ->
            TopOnRewardVideoAd(activity, adVirtualId, adRealId)
        }
    }

    /**
     * 通用广告加载方法 (使用工厂模式)
     *
     * @param virtualId SDK虚拟槽位ID
     * @param adRealId 真实广告ID
     * @param listener 结果回调
     * @param typeTag 广告类型标识
     * @param adFactory 广告创建工厂
     */
    private fun loadAdWithFactory(
        virtualId: Int,
        adRealId: String,
        listener: OuterSdkAdSourceListener,
        typeTag: String,
        adFactory: (activity: Activity) -> AbstractTopOnAd,
    ) {
        // 构建标准化日志标签
        val loadTag = "${getPlatformName()}_${typeTag}[$virtualId]"
        // Copying to a local lets the is-check smart-cast to Activity inside the deferred lambda.
        val context = this.context
        if (context is Activity) {
            // 等待SDK初始化完成后执行
            onAdConfigLoaded(loadTag) {
                // The loader's slotId and size are passed, not virtualId. A null size lets an
                // adapter fall back to its own default, as the interstitial adapter does.
                adFactory(context).loadAdInternal(listener, slotId, size)
            }
        } else {
            AdLog.instance.error(loadTag, "[Load] 加载失败: Context参数需要传入Activity")
            // A non-Activity context ends the request with onFinish(null), not onException.
            listener.onFinish(null)
        }
    }

    /**
     * 等待SDK初始化完成后执行操作
     */
    private fun onAdConfigLoaded(logTag: String, action: () -> Unit) {
        val sdkReady = TopOnSdkInitializer.ready
        // The value == true comparison treats a null value, not yet set, as not ready.
        if (sdkReady.value == true) {
            AdLog.instance.info(logTag, "[Load] 开始加载: 广告平台已初始化")
            action()
        } else {
            AdLog.instance.error(logTag, "[Load] 等待加载: 广告平台未初始化完成")
            // Each waiting request gets its own observer. False and null values are ignored, and
            // the first true value removes the observer, so action runs once.
            val observer = object : Observer<Boolean> {
                override fun onChanged(ready: Boolean?) {
                    if (ready == true) {
                        AdLog.instance.info(logTag, "[Load] 开始加载: 广告平台已初始化")
                        sdkReady.removeObserver(this)
                        action()
                    }
                }
            }
            // 在主线程注册观察者
            CoroutineScope(Dispatchers.Main).launch {
                sdkReady.observeForever(observer)
            }
        }
    }

}

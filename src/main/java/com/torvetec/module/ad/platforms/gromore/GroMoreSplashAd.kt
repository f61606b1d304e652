/*
 * Loads a splash ad through TTAdSdk and later shows it in a container, which requires load to be
 * called before show. loadAdInternal builds an AdSlot from the requested size, or from the screen
 * size when none is given. On success it keeps the CSJSplashAd in splashAd and returns this
 * wrapper through onFinish; failures go to onException. Render success attaches a forwarding
 * listener that delegates to splashListener, which stays null until showAdInternal sets it, so any
 * show, click or close events before then are dropped. showAdInternal wraps the cached listener so
 * the container is cleared on failure or completion, reports show, click and close events to
 * outerListener, and starts the splash view.
 */
package com.torvetec.module.ad.platforms.gromore

import android.app.Activity
import android.content.Context
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cs.bd.ad.params.OuterAdLoader.OuterSdkAdSourceListener
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean
import com.torvetec.module.ad.platforms.core.PlatformsSplashAdTools
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.provider.DelegatingAdListener
import com.torvetec.module.ad.util.StopWatchLogger
import com.torvetec.module.ad.util.kit.ScreenUtils

internal class GroMoreSplashAd(activity: Activity, adVirtualId: Int, adRealId: String) :
    GroMoreBaseAd(activity, adVirtualId, adRealId, "Splash") {

    // 当前加载的穿山甲开屏广告对象。
    private var splashAd: CSJSplashAd? = null

    // 当前开屏广告加载流程使用的外部监听器。
    private var outerListener: OuterSdkAdSourceListener? = null

    // 当前广告的开屏展示回调，由 SDK 回调转发到这里。
    private var splashListener: CSJSplashAd.SplashAdListener? = null

    override fun loadAdInternal(adListener: OuterSdkAdSourceListener, adVirtualId: Int, size: Size?) {
        // Stored so the show, click and close callbacks set up in showAdInternal report to the
        // same listener that received onFinish.
        outerListener = adListener

        // 取开屏广告传入的期望尺寸，为空时使用当前屏幕尺寸。
        val widthPx: Int
        val heightPx: Int
        // For example, a null size on a 1080×2340 px screen gives widthPx 1080 and heightPx 2340.
        if (size == null) {
            widthPx = ScreenUtils.screenWidth()
            heightPx = ScreenUtils.screenHeight()
        } else {
            widthPx = size.width
            heightPx = size.height
        }

        // 构建穿山甲广告位参数，使用开屏广告位 ID 和尺寸约束。
        val widthDp = if (widthPx > 0) ScreenUtils.pxToDp(widthPx) else 0f
        val heightDp = if (heightPx > 0) ScreenUtils.pxToDp(heightPx) else 0f
        // The express view size is given in dp, while the image size uses the raw px values.
        val adSlot = AdSlot.Builder()
            .setCodeId(adRealId)
            .setExpressViewAcceptedSize(widthDp, heightDp)
            .setImageAcceptedSize(widthPx, heightPx)
            .build()

        // 开始加载并记录尺寸。
        logLoadInfo("Start")
        logLoadInfo("RealId  : [${adRealId}]")
        logLoadInfo("AutoSize: [${size == null}]")
        logLoadInfo("Size[px]: [${widthPx}, ${heightPx}]")
        logLoadInfo("Size[dp]: [${widthDp}, ${heightDp}]")

        // 计时器用于记录穿山甲 SDK 开屏加载耗时。
        val stopWatch = StopWatchLogger(logTag)

        // 创建穿山甲开屏广告加载对象。
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        // The trailing 15000 is the load timeout in milliseconds passed to the SDK.
        adNative.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
            // Render success does not notify adListener. It only installs a forwarder that reads
            // splashListener when each event fires, which is what allows showAdInternal to set
            // splashListener later.
            override fun onSplashRenderSuccess(ad: CSJSplashAd) {
                logLoadInfo("[Render] [onSplashRenderSuccess]")

                ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                    override fun onSplashAdShow(ad: CSJSplashAd?) {
                        splashListener?.onSplashAdShow(ad)
                    }

                    override fun onSplashAdClick(ad: CSJSplashAd?) {
                        splashListener?.onSplashAdClick(ad)
                    }

                    override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
                        splashListener?.onSplashAdClose(ad, closeType)
                    }
                })
            }

            override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                if (ad == null) {
                    // 记录开屏广告加载结果为空的失败场景。
                    logLoadError("[onSplashLoadSuccess] ad null")

                    // 记录开屏广告加载耗时。
                    stopWatch.logElapsed("Load")

                    // A null ad is reported with code 21, the same code showAdInternal uses when
                    // there is no ad to show.
                    adListener.onException(21)
                    return
                }
                splashAd = ad

                // 记录开屏广告加载成功结果。
                logLoadInfo("[onSplashLoadSuccess]")

                // 记录开屏广告加载耗时。
                stopWatch.logElapsed("Load")

                // 构造加载结果并返回给上层回调。
                val resultBean = SdkAdSourceAdInfoBean()
                // The list holds this wrapper rather than the CSJSplashAd, under the key adRealId.
                resultBean.addAdViewList(adRealId, listOf(this@GroMoreSplashAd))
                adListener.onFinish(resultBean)
            }

            override fun onSplashLoadFail(error: CSJAdError) {
                // 记录开屏广告加载失败原因。
                logLoadError("[onSplashAdLoadFail] ${error.code} - ${error.msg}")

                // 记录开屏广告加载耗时。
                stopWatch.logElapsed("Load")

                adListener.onException(error.code)
            }

            override fun onSplashRenderFail(ad: CSJSplashAd, error: CSJAdError) {
                // 记录开屏广告渲染失败原因。
                logLoadError("[Render] [onSplashRenderFail] ${error.code} - ${error.msg}")

                // An ad already returned through onFinish is dropped so it cannot be shown.
                // Otherwise the failure is reported with the SDK's own error code, the same way
                // as a load failure.
                if (splashAd === ad) {
                    splashAd = null
                } else {
                    adListener.onException(error.code)
                }
            }
        }, 15000)
    }

    /**
     * Returns false, after notifying the cached listener, when there is no loaded ad or no
     * container. Returns true once showSplashView has been called, which is before the SDK
     * confirms the ad was shown.
     */
    override fun showAdInternal(
        activity: Context,
        adProvider: AdCache,
        adVirtualId: String,
        adContainer: FrameLayout?,
    ): Boolean {
        // 取开屏广告内部回调。
        val innerListener = adProvider.getListener(adVirtualId)

        // 没有开屏广告对象时无法展示，通知上层直接失败。
        val targetSplashAd = splashAd
        if (targetSplashAd == null) {
            innerListener?.onAdFailed(21, "没有广告对象")
            return false
        }

        // 查找开屏广告容器。
        val container = PlatformsSplashAdTools.findOrCreateContainer(activity, adContainer)
        if (container == null) {
            val message = "没有广告容器"

            // A missing container is reported with code -1200.
            innerListener?.onAdFailed(-1200, message)
            return false
        }

        // 失败或结束时先清理容器，再交给原回调处理。
        adProvider.setListener(adVirtualId, object : DelegatingAdListener(innerListener) {
            override fun onAdFailed(errCode: Int, errMsg: String) {
                container.removeAllViews()
                ScreenUtils.detachView(container)

                super.onAdFailed(errCode, errMsg)
            }

            override fun onVideoCompleted() {
                container.removeAllViews()
                ScreenUtils.detachView(container)

                super.onVideoCompleted()
            }
        })

        // This must be assigned before showSplashView, because the forwarder installed on render
        // success delegates to it.
        splashListener = object : CSJSplashAd.SplashAdListener {
            private var isFirstClose = true

            override fun onSplashAdShow(ad: CSJSplashAd?) {
                // 记录开屏广告展示回调。
                logShowInfo("[onSplashAdShow]")

                // 通过外部监听器回传开屏展示事件。
                outerListener?.onAdShowed(targetSplashAd)
            }

            override fun onSplashAdClick(ad: CSJSplashAd?) {
                // 记录开屏广告点击回调。
                logShowInfo("[onSplashAdClick]")

                // 通过外部监听器回传开屏点击事件。
                outerListener?.onAdClicked(targetSplashAd)
            }

            override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
                // 关闭回调只处理第一次。
                if (isFirstClose) {
                    // Because the flag belongs to this listener instance, onAdClosed, the detach
                    // and the destroy each run at most once per show.
                    isFirstClose = false

                    // 记录开屏广告关闭回调。
                    logShowInfo("[onSplashAdClose]")

                    // 通过外部监听器回传开屏关闭事件。
                    outerListener?.onAdClosed(targetSplashAd)

                    // 分离开屏容器视图。
                    ScreenUtils.detachView(container)

                    // 销毁穿山甲开屏广告的聚合管理器。
                    ad?.mediationManager?.destroy()
                }
            }
        }

        // Activity 销毁时回收穿山甲聚合资源。
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // 销毁穿山甲开屏广告的聚合管理器。
                targetSplashAd.mediationManager.destroy()
            }
        })

        // 清理容器旧视图，再由穿山甲 SDK 向容器中填充开屏广告视图。
        container.removeAllViews()

        // 显示容器并展示开屏广告。
        container.visibility = View.VISIBLE
        targetSplashAd.showSplashView(container)
        return true
    }
}

/*
 * Wraps a TopOn native ad and displays only express (template) ads inside a caller's container.
 * loadAdInternal keeps the outer listener in a field, creates an ATNative loader with size extras,
 * and requests an ad. After loading and polling, it reports the wrapper through onFinish.
 * showAdInternal validates the loader and its native ad, places a fresh ATNativeAdView in the
 * container, wires impression, click and close events back to the stored outer listener, and
 * renders. TopOnDislikeListener handles the close button: it clears and hides the container and
 * destroys the native ad.
 */
package com.torvetec.module.ad.platforms.topon

import android.app.Activity
import android.content.Context
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.NativeAd
import com.cs.bd.ad.params.OuterAdLoader.OuterSdkAdSourceListener
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.provider.AdEventListener
import com.torvetec.module.ad.util.StopWatchLogger

class TopOnNativeAd(activity: Activity, slotId: Int, adRealId: String) : AbstractTopOnAd(activity, slotId, adRealId) {
    private var nativeLoader: ATNative? = null // 原生广告实例
    /**
     * Saved at load time so the show-time event callbacks and the dislike listener reach the same
     * listener that the load reported to.
     */
    private var listener: OuterSdkAdSourceListener? = null // 显示广告的回调

    /**
     * 检查广告对象是否处于“已加载”状态
     */
    override fun isAdReady(): Boolean {
        return nativeLoader?.checkAdStatus()?.isReady == true
    }

    /**
     * 加载广告
     */
    override fun loadAdInternal(outerAdListener: OuterSdkAdSourceListener, slotId: Int, size: Size?) {
        listener = outerAdListener
        val stopWatch = StopWatchLogger(logTag)
        // Unlike the banner, this falls back to getAdSize unchanged, without deriving a height.
        val inSize = size ?: getAdSize()
        logLoadInfo("Load: VirtualId[${slotId}] RealId[${adRealId}]")
        logLoadInfo("Size: [${inSize.width}px, ${inSize.height}px]")

        // 广告回调监听器
        val loadListener: ATNativeNetworkListener = object : ATNativeNetworkListener {
            // 广告加载完成
            override fun onNativeAdLoaded() {
                logLoadInfo("[onNativeAdLoaded]")
                stopWatch.logElapsed("Load")
                // 广告在就绪状态，执行回调
                waitForAdReady {
                    val adBean = SdkAdSourceAdInfoBean()
                    adBean.addAdViewList(adRealId, listOf(this@TopOnNativeAd))
                    outerAdListener.onFinish(adBean)
                }
            }

            //广告加载失败
            override fun onNativeAdLoadFail(adError: AdError?) {
                logLoadError("[onNativeAdLoadFail] " + adError?.fullErrorInfo)
                stopWatch.logElapsed("Load")
                // Every load failure is reported with code 21, whatever the SDK error was.
                outerAdListener.onException(21)
            }
        }

        // 加载广告
        nativeLoader = ATNative(activity, adRealId, loadListener)

        // The pixel width and height are passed to the loader as local extras before the request
        // is made.
        val size = mapOf<String, Any>(
            "key_width" to inSize.width, "key_height" to inSize.height
        )

        nativeLoader?.apply {
            // 设置尺寸
            setLocalExtra(size)
            // 加载广告请求
            makeAdRequest()
        }

    }

    /**
     * 显示广告
     *
     * @param context 上下文
     * @param adProvider 用于获取平台的广告缓存
     * @param adVirtualId 广告的虚拟位置ID
     * @param adContainer 显示广告内容的容器
     * @return Boolean 是否能够成功显示广告，返回true并不代表一定展示了广告（具体需要看广告SDK的展示回调）
     */
    override fun showAdInternal(
        context: Context, adProvider: AdCache,
        adVirtualId: String, adContainer: FrameLayout?
    ): Boolean {
        // 异常状态，拦截
        val eventListener = adProvider.getListener(adVirtualId) // 获取广告事件监听器
        // The checks run in order. The last three all use code -1210, so only their messages tell
        // them apart.
        val loader = nativeLoader
        if (loader == null) {
            eventListener?.onAdFailed(21, "无法获取广告实例")
            return false
        }
        if (adContainer == null) {
            eventListener?.onAdFailed(-1200, "无法获取广告容器")
            return false
        }
        if (!isAdReady()) {
            eventListener?.onAdFailed(-1210, "广告还没准备好")
            return false
        }
        // The native ad is read only after the readiness check has passed.
        val nativeAd = loader.nativeAd
        if (nativeAd == null) {
            eventListener?.onAdFailed(-1210, "无法获取广告内部控件")
            return false
        }
        // Self-rendered ads are refused here, and only express ads go on to rendering.
        if (!nativeAd.isNativeExpress) {
            eventListener?.onAdFailed(-1210, "暂时不支持自渲染广告")
            return false
        }

        // 容器
        val adView = ATNativeAdView(activity)
        adContainer.apply {
            // Any previous content is removed so that the new ad view is the container's only
            // child and fills it.
            removeAllViews()
            visibility = View.VISIBLE
            // 显示模板广告
            addView(adView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }

        // 点击关闭按钮事件
        nativeAd.setDislikeCallbackListener(TopOnDislikeListener(eventListener, this, adContainer, nativeAd))
        // 监听广告事件
        nativeAd.setNativeEventListener(object : ATNativeEventListener {
            // 广告展示
            override fun onAdImpressed(view: ATNativeAdView, atAdInfo: ATAdInfo) {
                logShowInfo("[onAdImpressed]")
                // Impressions and clicks go to the outer listener saved at load time, not to the
                // cache's event listener.
                listener?.onAdShowed(atAdInfo)
            }

            //广告点击回调
            override fun onAdClicked(view: ATNativeAdView, atAdInfo: ATAdInfo) {
                logShowInfo("[onAdClicked]")
                listener?.onAdClicked(atAdInfo)
            }

            //原生视频开始播放回调
            override fun onAdVideoStart(view: ATNativeAdView) {
                logShowInfo("[onAdVideoStart]")
            }

            //原生视频播放结束回调
            override fun onAdVideoEnd(view: ATNativeAdView) {
                logShowInfo("[onAdVideoEnd]")
            }

            //原生视频播放进度回调
            override fun onAdVideoProgress(view: ATNativeAdView, progress: Int) {}
        })

        // 渲染广告
        nativeAd.renderAdContainer(adView, null)
        return true
    }

    /**
     * 原生模板广告[TopOnNativeAd]的 [ATNativeDislikeListener]
     */
    private class TopOnDislikeListener(
        private val eventListener: AdEventListener?,
        private val owner: TopOnNativeAd,
        private val adContainer: FrameLayout,
        private val nativeAd: NativeAd
    ) : ATNativeDislikeListener() {
        override fun onAdCloseButtonClick(view: ATNativeAdView?, adInfo: ATAdInfo?) {
            // On close, the cache's event listener first receives the closed view through
            // onAdViewAttached. The outer listener saved on the owner is then told that the ad
            // closed.
            eventListener?.onAdViewAttached(view)
            // 广告关闭事件
            owner.listener?.onAdClosed(adInfo)
            // 移除广告并隐藏容器
            adContainer.apply {
                removeAllViews()
                // GONE is used rather than INVISIBLE, so the empty container takes no layout
                // space.
                visibility = View.GONE
            }
            nativeAd.destory()
        }
    }
}

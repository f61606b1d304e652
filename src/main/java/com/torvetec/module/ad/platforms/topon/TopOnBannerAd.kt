/*
 * Wraps a TopOn banner ad. Loading creates an ATBannerView sized from the caller or from a
 * default, and showing attaches that view to a container. loadAdInternal stores the view and size
 * in fields. Its listener forwards load, show, click and close events to the outer listener, and
 * reports a loaded ad only after the readiness poll. showAdInternal reads the same fields, so it
 * depends on a prior load having created the view.
 */
package com.torvetec.module.ad.platforms.topon

import android.app.Activity
import android.content.Context
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.cs.bd.ad.params.OuterAdLoader.OuterSdkAdSourceListener
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.util.StopWatchLogger
import com.torvetec.module.ad.util.kit.ScreenUtils

class TopOnBannerAd(activity: Activity, slotId: Int, adRealId: String) : AbstractTopOnAd(activity, slotId, adRealId) {
    /**
     * Replaced on each load and read by isAdReady and showAdInternal. It stays null until the
     * first load.
     */
    private var bannerView: ATBannerView? = null // banner广告实例
    private var size: Size? = null // banner广告的尺寸

    /**
     * 检查广告对象是否处于“已加载”状态
     */
    override fun isAdReady(): Boolean {
        // Returns false when no view exists yet or when the SDK reports the view as not ready.
        return bannerView?.checkAdStatus()?.isReady == true
    }

    /**
     * 加载广告
     */
    override fun loadAdInternal(outerAdListener: OuterSdkAdSourceListener, slotId: Int, size: Size?) {
        val stopWatch = StopWatchLogger(logTag)
        // Uses the requested size if one is given. Otherwise it uses a default size derived from
        // getAdSize.
        val inSize = size ?: createDefaultSize()
        this.size = inSize // 保存规格，显示广告的时候需要使用到
        logLoadInfo("Load: VirtualId[${slotId}] RealId[${adRealId}]")
        logLoadInfo("Size: [${inSize.width}px, ${inSize.height}px]")

        // 广告回调监听器
        val loadListener: ATBannerListener = object : ATBannerListener {
            // 广告加载完成
            override fun onBannerLoaded() {
                logLoadInfo("[onBannerLoaded]")
                stopWatch.logElapsed("Load")

                // 广告在就绪状态，执行回调
                waitForAdReady {
                    val adBean = SdkAdSourceAdInfoBean()
                    adBean.addAdViewList(adRealId, listOf(this@TopOnBannerAd))
                    outerAdListener.onFinish(adBean)
                }
            }

            //广告加载失败
            override fun onBannerFailed(adError: AdError?) {
                logLoadError("[onBannerFailed] " + adError?.fullErrorInfo)
                stopWatch.logElapsed("Load")
                // Every load failure is reported with code 21, whatever the SDK error was.
                outerAdListener.onException(21)
            }

            //广告展示
            override fun onBannerShow(adInfo: ATAdInfo?) {
                logShowInfo("[onBannerShow]")
                outerAdListener.onAdShowed(adInfo)
            }

            //广告点击
            override fun onBannerClicked(adInfo: ATAdInfo?) {
                logShowInfo("[onBannerClicked]")
                outerAdListener.onAdClicked(adInfo)
            }

            //广告关闭事件
            override fun onBannerClose(adInfo: ATAdInfo?) {
                logShowInfo("[onBannerClose]")
                outerAdListener.onAdClosed(adInfo)
                // On close, the view is detached from its parent and then destroyed.
                ScreenUtils.detachView(bannerView)
                bannerView?.destroy()
            }

            //广告自动刷新
            override fun onBannerAutoRefreshed(adInfo: ATAdInfo?) {
                logShowInfo("[onBannerAutoRefreshed]")
            }

            //广告自动刷新失败
            override fun onBannerAutoRefreshFail(adError: AdError?) {
                logShowInfo("[onBannerAutoRefreshFail]")
            }
        }

        // 加载广告
        val banner = ATBannerView(activity)
        bannerView = banner

        // The width and height, in pixels, are passed to the SDK as local extras under these two
        // keys.
        val size = mapOf<String, Any>(
            "key_width" to inSize.width, "key_height" to inSize.height
        )

        banner.apply {
            setPlacementId(adRealId)
            setBannerAdListener(loadListener)
            setLocalExtra(size)
            // 加载广告请求
            loadAd()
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
        val listener = adProvider.getListener(adVirtualId) // 获取广告事件监听器
        // The checks run in order: missing view, then missing container, then not ready. Each
        // failing check reports its code to the event listener, if there is one, and returns
        // false.
        val ad = bannerView
        if (ad == null) {
            listener?.onAdFailed(21, "无法获取广告实例")
            return false
        }
        if (adContainer == null) {
            listener?.onAdFailed(-1200, "无法获取广告容器")
            return false
        }
        if (!isAdReady()) {
            listener?.onAdFailed(-1210, "广告还没准备好")
            return false
        }

        // 显示广告
        val realSize = size ?: createDefaultSize()
        // The view is added with the stored pixel size. The container's existing children are not
        // removed first.
        adContainer.addView(ad, ViewGroup.LayoutParams(realSize.width, realSize.height))
        adContainer.visibility = View.VISIBLE
        return true
    }

    /**
     * 创建宽度与[getAdSize]相同、高度为宽度的 50/320 的默认规格
     */
    private fun createDefaultSize(): Size {
        val width = getAdSize().width
        // For a width of 1080 px: 1080 × 50 / 320 = 168.75, which toInt truncates to 168 px.
        val height = width * 50.0f / 320.0f // 宽高比为128：20
        return Size(width, height.toInt())
    }
}

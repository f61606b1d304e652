/*
 * Wraps an AnyThink (TopOn) splash ad so the outer ad loader can load it and later render it into
 * a container view. loadAdInternal builds an anonymous ATSplashAdListener and creates the
 * ATSplashAd with a 10 second timeout. Flags in the listener let at most one load result and one
 * dismiss reach the loader. showAdInternal validates the context, the instance, the container and
 * readiness, and replaces the cache's listener with a wrapper that clears the container. It also
 * clears the container when the hosting lifecycle is destroyed, then shows the ad in that
 * container.
 */
package com.torvetec.module.ad.platforms.topon

import android.app.Activity
import android.content.Context
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.cs.bd.ad.params.OuterAdLoader
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean
import com.torvetec.module.ad.platforms.core.PlatformsSplashAdTools
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.provider.DelegatingAdListener
import com.torvetec.module.ad.util.StopWatchLogger
import com.torvetec.module.ad.util.kit.ScreenUtils

class TopOnSplashAd(
    activity: Activity, slotId: Int, adRealId: String,
) : AbstractTopOnAd(activity, slotId, adRealId) {
    /**
     * Replaced on every load and null before the first one.
     */
    private var splashAd: ATSplashAd? = null

    /**
     * False before any load, and false whenever the SDK reports the loaded ad as not ready.
     */
    override fun isAdReady(): Boolean = splashAd?.checkAdStatus()?.isReady == true

    override fun loadAdInternal(
        outerAdListener: OuterAdLoader.OuterSdkAdSourceListener,
        type: Int, size: Size?,
    ) {
        val timer = StopWatchLogger(logTag)
        val adSize = size ?: getAdSize()
        logLoadInfo("Load: VirtualId[$slotId] RealId[$adRealId]")
        logLoadInfo("Size: [${adSize.width}px, ${adSize.height}px]")
        val listener = object : ATSplashAdListener {
            // Whichever of loaded, timeout or no-ad arrives first clears this flag. If a timeout
            // is followed by a late load, the loader receives only onException(-1170).
            private var loadActive = true
            // Guards against repeated dismiss callbacks closing the ad twice on the loader.
            private var dismissActive = true

            override fun onAdLoaded(bTimeout: Boolean) {
                if (!loadActive) return
                loadActive = false
                logLoadInfo("[onAdLoaded]")
                timer.logElapsed("Load")
                // Success is reported only when waitForAdReady runs this block; the bean lists
                // this wrapper under the real id.
                waitForAdReady {
                    val adSourceAdInfoBean = SdkAdSourceAdInfoBean()
                    adSourceAdInfoBean.addAdViewList(adRealId, listOf(this@TopOnSplashAd))
                    outerAdListener.onFinish(adSourceAdInfoBean)
                }
            }

            override fun onAdLoadTimeout() {
                if (!loadActive) return
                loadActive = false
                logLoadError("[onAdLoadTimeout]")
                // A timeout is reported as -1170, which the loader can tell apart from the 21 used
                // for no-ad.
                outerAdListener.onException(-1170)
            }

            override fun onNoAdError(error: AdError?) {
                if (!loadActive) return
                loadActive = false
                logLoadError("[onNoAdError] ${error?.fullErrorInfo}")
                // The SDK error is only logged; the loader always receives code 21.
                outerAdListener.onException(21)
            }

            override fun onAdShow(entity: ATAdInfo?) {
                logShowInfo("[onAdShow]")
                outerAdListener.onAdShowed(entity)
            }

            override fun onAdClick(entity: ATAdInfo?) {
                logShowInfo("[onAdClick]")
                outerAdListener.onAdClicked(entity)
            }

            override fun onAdDismiss(entity: ATAdInfo?, atSplashAdExtraInfo: ATSplashAdExtraInfo?) {
                if (!dismissActive) return
                dismissActive = false
                logShowInfo("[onAdDismiss]")
                outerAdListener.onAdClosed(entity)
            }
        }
        // 创建广告，最后一个参数为加载超时时间（毫秒）
        ATSplashAd(
            activity, adRealId, listener,
            10000,
        ).apply {
            splashAd = this
            // Passes the pixel width and height to the SDK as local extras before loading.
            setLocalExtra(mapOf("key_width" to adSize.width, "key_height" to adSize.height))
            loadAd()
        }
    }

    override fun showAdInternal(
        context: Context,
        adProvider: AdCache,
        adVirtualId: String, layout: FrameLayout?,
    ): Boolean {
        // The listener may be null, so failure reports use safe calls and the wrapper below
        // receives it as is.
        val restrictedListener = adProvider.getListener(adVirtualId)
        val activity = context as? Activity
        if (activity == null) {
            restrictedListener?.onAdFailed(
                -1200, "上下文异常",
            )
            return false
        }
        val splashAd = splashAd
        if (splashAd == null) {
            restrictedListener?.onAdFailed(
                21, "无法获取广告实例",
            )
            return false
        }
        // Uses the given layout or a container built for it; a null result fails the show with
        // -1200.
        val mediaView = PlatformsSplashAdTools.findOrCreateContainer(context, layout)
        if (mediaView == null) {
            restrictedListener?.onAdFailed(
                -1200, "无法获取广告容器",
            )
            return false
        }
        // Readiness is checked only after a container exists, so a missing container is reported
        // ahead of an unready ad.
        if (!isAdReady()) {
            restrictedListener?.onAdFailed(
                -1210, "广告还没准备好",
            )
            return false
        }
        // The wrapper empties and detaches the container before forwarding onVideoCompleted to the
        // original listener.
        adProvider.setListener(adVirtualId, object : DelegatingAdListener(restrictedListener) {
            override fun onVideoCompleted() {
                mediaView.removeAllViews()
                ScreenUtils.detachView(mediaView)
                super.onVideoCompleted()
            }
        })
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                mediaView.removeAllViews()
                ScreenUtils.detachView(mediaView)
            }
        })
        // 使用ViewGroup展示开屏广告
        mediaView.removeAllViews()
        // Old views are removed and the container is made visible before the SDK renders into it.
        mediaView.visibility = View.VISIBLE
        splashAd.show(activity, mediaView)
        return true
    }
}

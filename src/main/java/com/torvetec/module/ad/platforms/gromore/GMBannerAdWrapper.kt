/*
 * Loads one banner express ad through the ad SDK and reports it to the outer loader. Later it
 * places the ad's rendered view into a host FrameLayout and forwards click, show, render and
 * dismiss events. loadAdInternal stores the outer listener and the loaded ad in fields that
 * showAdInternal and the inner lifecycle observer read afterwards, so a load must succeed before a
 * show can. Teardown runs from the ad's dismiss callback or from the host lifecycle's destroy
 * event. Dismiss clears the observer's flag so that destroy does nothing afterwards.
 */
package com.torvetec.module.ad.platforms.gromore

import android.app.Activity
import android.content.Context
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.cs.bd.ad.params.OuterAdLoader
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean
import com.torvetec.module.ad.provider.AdEventListener
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.provider.DelegatingAdListener
import com.torvetec.module.ad.util.StopWatchLogger
import com.torvetec.module.ad.util.kit.ScreenUtils
import java.lang.ref.WeakReference

class GMBannerAdWrapper(
    activity: Activity,
    subPlatformId: Int,
    adRealId: String
) : GroMoreBaseAd(
    activity,
    subPlatformId,
    adRealId,
    "Banner"
) {
    private var adSize: Size? = null
    /**
     * Set on every load and read by the show callbacks and the lifecycle observer; it stays null
     * until loadAdInternal has run.
     */
    private var outerListener: OuterAdLoader.OuterSdkAdSourceListener? = null
    /**
     * Holds the first ad of the most recent successful load. While it is null, showAdInternal
     * reports code 21 and returns false.
     */
    private var expressAdView: TTNativeExpressAd? = null

    override fun loadAdInternal(outerAdListener: OuterAdLoader.OuterSdkAdSourceListener, platform: Int, size: Size?) {
        outerListener = outerAdListener
        adSize = size

        // A missing size gives 0 here, but both values are overwritten just below in that case.
        var adWidth = size?.width ?: 0
        var adHeight = size?.height ?: 0

        // Without a requested size, use the screen width at a 360:64 aspect ratio
        if (size == null) {
            adWidth = ScreenUtils.screenWidth()
            // Example: on a 1080 px wide screen the height is 1080 * 64 / 360 = 192 px.
            adHeight = (adWidth * 64f / 360f).toInt()
        }

        // The same pixel width and height go to the slot whether they came from the requested size
        // or from the screen.
        val adSlot = AdSlot.Builder()
            .setCodeId(adRealId)
            .setImageAcceptedSize(adWidth, adHeight)
            .build()

        logLoadInfo("Start")
        logLoadInfo("RealId  : [$adRealId]")
        logLoadInfo("AutoSize: [${size == null}]")
        logLoadInfo("Size[px]: [$adWidth, $adHeight]")

        val timer = StopWatchLogger(logTag)

        // A new native loader is created for each call, and the result arrives later in exactly
        // one of the two callbacks below.
        TTAdSdk.getAdManager().createAdNative(activity)
            .loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, msg: String?) {
                    logLoadInfo("[onError] $code - $msg")
                    timer.logElapsed("Load Ad")
                    outerAdListener.onException(code)
                }

                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    // A null or empty list is reported as exception 21, the same code
                    // showAdInternal uses when no ad object is held.
                    if (ads.isNullOrEmpty()) {
                        logLoadInfo("[onNativeExpressAdLoad] ads null")
                        timer.logElapsed("Load")
                        outerAdListener.onException(21)
                        return
                    }

                    // Only the first ad is kept; any others are ignored, and any ad from an
                    // earlier load is replaced.
                    expressAdView = ads.first()
                    logLoadInfo("[onNativeExpressAdLoad]")
                    timer.logElapsed("Load Ad")
                    val infoBean = SdkAdSourceAdInfoBean().apply {
                        // This wrapper itself is registered as the ad view under adRealId.
                        addAdViewList(adRealId, listOf(this@GMBannerAdWrapper))
                    }
                    outerAdListener.onFinish(infoBean)
                }
            })
    }

    /**
     * Four preconditions are checked in order, and the first to fail is reported to the provider
     * with false returned: the context must be an Activity, an ad must be loaded, a layout must be
     * given, and the ad must expose a render view. Listeners are attached and the view is added
     * only after all four pass.
     */
    override fun showAdInternal(
        context: Context,
        adProvider: AdCache,
        adVirtualId: String,
        layout: FrameLayout?
    ): Boolean {
        val provider: AdEventListener? = adProvider.getListener(adVirtualId)
        val hostActivity = context as? Activity ?: run {
            provider?.onAdFailed(-1180, "上下文异常")
            return false
        }
        val ad = expressAdView ?: run {
            provider?.onAdFailed(21, "没有广告对象")
            return false
        }
        val container = layout ?: run {
            provider?.onAdFailed(-1200, "没有广告容器")
            return false
        }

        val renderView = ad.expressAdView ?: run {
            provider?.onAdFailed(-1200, "没有广告内容控件")
            return false
        }

        // Started here, so the logged time runs until the render succeeds or fails.
        val timer = StopWatchLogger(logTag)
        // Constructing the observer registers it with the host lifecycle at once.
        val parentWatcher = BannerParentLifecycleObserver(hostActivity, container)
        val interactionListener = object : DelegatingAdListener(provider) {
            override fun onVideoCompleted() {
                logShowInfo("[onAdClosed]")
                super.onVideoCompleted()
            }

            override fun onAdViewAttached(adView: View?) {
                logShowInfo("[onAdDislikeClicked]")
                super.onAdViewAttached(adView)
            }
        }

        // The listener for adVirtualId is replaced by a wrapper that delegates to the previous
        // one, so later render failures and dislike selections reach it through the wrapper.
        adProvider.setListener(adVirtualId, interactionListener)

        ad.setDislikeCallback(hostActivity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {
            }

            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                // A dislike selection is passed on as an attach event that carries renderView.
                interactionListener.onAdViewAttached(renderView)
            }

            override fun onCancel() {
            }
        })

        // A weak reference keeps the ad's callback from holding the container alive. Dismiss
        // clears it after use.
        val containerRef = WeakReference(container)

        ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                logShowInfo("[onAdClicked]")
                outerListener?.onAdClicked(ad)
            }

            override fun onAdShow(view: View?, type: Int) {
                logShowInfo("[onAdShow]")
                outerListener?.onAdShowed(ad)
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                logShowError("[onRenderFail] $code - $msg")
                timer.logElapsed("Show")
                interactionListener.onAdFailed(code, msg ?: "Render failed with no reason")
            }

            override fun onRenderSuccess(v: View?, w: Float, h: Float) {
                logShowInfo("[onRenderSuccess]")
                timer.logElapsed("Show")
            }

            // The order matters. The container is hidden and emptied first, then the watcher is
            // deactivated so a later host destroy does not close the ad again. The ad is destroyed
            // last, and only then is the outer listener told.
            override fun onAdDismiss() {
                logShowInfo("[onAdDismiss]")
                containerRef.get()?.visibility = View.GONE
                containerRef.get()?.removeAllViews()
                containerRef.clear()
                parentWatcher.deactivate()
                ad.destroy()
                outerListener?.onAdClosed(ad)
            }
        })

        // The render view may still sit in an earlier parent, and Android lets a view have only
        // one parent when it is added to another.
        ScreenUtils.detachView(renderView)
        container.removeAllViews()
        container.visibility = View.VISIBLE
        // The banner fills the container's width, wraps its height and is centred.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        container.addView(renderView, layoutParams)
        return true
    }

    private inner class BannerParentLifecycleObserver(
        context: Context,
        adViewContainer: ViewGroup
    ) : DefaultLifecycleObserver {
        private var active = true
        private val containerRef = WeakReference(adViewContainer)

        /**
         * The given context is used as the lifecycle owner if it is one, otherwise the container's
         * context. If neither is, the observer is never registered and onDestroy never runs.
         */
        init {
            (context as? LifecycleOwner ?: adViewContainer.context as? LifecycleOwner)
                ?.lifecycle
                ?.addObserver(this)
        }

        fun deactivate() { active = false }

        /**
         * Acts only while still active. It empties the container, notifies the outer listener,
         * then destroys the ad. expressAdView is read at this point, so it may refer to an ad from
         * a later load.
         */
        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            if (active) {
                active = false
                containerRef.get()?.removeAllViews()
                containerRef.clear()
                outerListener?.onAdClosed(expressAdView)
                expressAdView?.destroy()
            }
        }
    }
}

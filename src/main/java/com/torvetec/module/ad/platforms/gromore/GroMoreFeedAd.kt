/*
 * Loads one express-rendered feed ad through TTAdSdk and later renders it into a FrameLayout
 * supplied by the caller. loadAdInternal sizes the slot from the given pixel size or from the
 * screen, keeps the first express ad in the result and reports this wrapper through onFinish.
 * showAdInternal must run after that, because it fails while no ad is stored. When showing, it
 * swaps the AdCache listener for a FeedCloseListener that the dislike and render callbacks share;
 * show and click events go to the outer listener saved during load.
 */
package com.torvetec.module.ad.platforms.gromore

import android.app.Activity
import android.content.Context
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.cs.bd.ad.params.OuterAdLoader.OuterSdkAdSourceListener
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean
import com.torvetec.module.ad.provider.AdCache
import com.torvetec.module.ad.provider.AdEventListener
import com.torvetec.module.ad.provider.DelegatingAdListener
import com.torvetec.module.ad.util.StopWatchLogger
import com.torvetec.module.ad.util.kit.ScreenUtils

class GroMoreFeedAd(activity: Activity, index: Int, adRealId: String) :
    GroMoreBaseAd(
        activity, index, adRealId, "Feed",
    ) {

    /**
     * Set only when a load returns an express ad; showAdInternal fails with code 21 while it is
     * null.
     */
    private var feedAd: TTFeedAd? = null
    private var size: Size? = null
    /**
     * Kept after load returns so RenderCallback can report show and click events for the ad.
     */
    private var listener: OuterSdkAdSourceListener? = null

    override fun loadAdInternal(
        outerAdListener: OuterSdkAdSourceListener,
        offsetY: Int,
        size: Size?,
    ) {
        this.listener = outerAdListener
        this.size = size
        // Without a size the whole screen is used, so a 1080x2340 screen gives a 1080x2340 px
        // image size.
        val px = if (size == null) {
            Size(ScreenUtils.screenWidth(), ScreenUtils.screenHeight())
        } else {
            Size(size.width, size.height)
        }

        // Non-positive pixel values become 0 dp instead of being converted.
        val dpWidth = if (px.width > 0) ScreenUtils.pxToDp(px.width) else 0f
        val dpHeight = if (px.height > 0) ScreenUtils.pxToDp(px.height) else 0f

        // The same dimensions are passed in pixels for the image and in dp for the express view,
        // and only one ad is requested.
        val slot = AdSlot.Builder()
            .setCodeId(adRealId)
            .setImageAcceptedSize(px.width, px.height)
            .supportRenderControl()
            .setExpressViewAcceptedSize(dpWidth, dpHeight)
            .setAdCount(1)
            .build()

        logLoadInfo("Start")
        logLoadInfo("RealId  : [$adRealId]")
        logLoadInfo("AutoSize: [${size == null}]")
        logLoadInfo("Size[px]: [${px.width}, ${px.height}]")
        logLoadInfo("Size[dp]: [$dpWidth, $dpHeight]")

        val stopWatch = StopWatchLogger(logTag)
        val loader = TTAdSdk.getAdManager().createAdNative(activity)
        loader.loadFeedAd(slot, object : TTAdNative.FeedAdListener {

            override fun onError(code: Int, message: String) {
                logLoadError("[onError] $code - $message")
                stopWatch.logElapsed("Load")
                outerAdListener.onException(code)
            }

            override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
                // A null or empty list and a list with no express ad both end in onException(21).
                if (ads.isNullOrEmpty()) {
                    logLoadError("[onFeedAdLoad] ads null")
                    stopWatch.logElapsed("Load")
                    outerAdListener.onException(21)
                    return
                }

                // Only an express ad is kept, because showing relies on setExpressRenderListener
                // and render(); other entries are ignored.
                val ad = ads.firstOrNull { it.mediationManager.isExpress }

                if (ad == null) {
                    logLoadError("[onFeedAdLoad] no express ad")
                    stopWatch.logElapsed("Load")
                    outerAdListener.onException(21)
                    return
                }

                feedAd = ad
                logLoadInfo("[onFeedAdLoad]")
                stopWatch.logElapsed("Load")
                // The bean lists this wrapper under adRealId, so the same object is the one later
                // asked to show.
                outerAdListener.onFinish(
                    SdkAdSourceAdInfoBean().apply {
                        addAdViewList(adRealId, listOf(this@GroMoreFeedAd))
                    }
                )
            }
        })
    }

    override fun showAdInternal(
        context: Context,
        adProvider: AdCache,
        adVirtualId: String,
        layout: FrameLayout?,
    ): Boolean {
        // Read before setListener replaces it, so the original listener becomes the delegate
        // inside FeedCloseListener.
        val eventListener = adProvider.getListener(adVirtualId)

        // Each failed precondition reports through the original listener and returns false without
        // touching the ad.
        val activity = context as? Activity
        if (activity == null) {
            eventListener?.onAdFailed(-1180, "上下文异常")
            return false
        }

        val ad = feedAd
        if (ad == null) {
            eventListener?.onAdFailed(21, "没有广告对象")
            return false
        }

        if (layout == null) {
            eventListener?.onAdFailed(-1200, "没有广告容器")
            return false
        }

        val stopWatch = StopWatchLogger(logTag)

        val closeListener = FeedCloseListener(eventListener, this, ad)
        // From here on, events for this virtual id pass through the wrapper.
        adProvider.setListener(adVirtualId, closeListener)


        ad.setDislikeCallback(
            activity, DislikeCallback(ad, closeListener)
        )

        ad.setExpressRenderListener(
            RenderCallback(ad, this, stopWatch, layout, closeListener)
        )

        // Returning true only means rendering was requested; the outcome arrives through
        // RenderCallback.
        ad.render()
        return true
    }

    /**
     * Each override logs and forwards to the wrapped listener; onVideoCompleted destroys the ad
     * only after forwarding, so the delegate sees the event before the ad is released.
     */
    class FeedCloseListener(
        eventListener: AdEventListener?,
        private val outer: GroMoreFeedAd,
        private val ad: TTFeedAd
    ) : DelegatingAdListener(eventListener) {

        override fun onVideoCompleted() {
            outer.logShowInfo("[onAdClosed]")
            super.onVideoCompleted()
            ad.destroy()
        }

        override fun onAdViewAttached(view: View?) {
            outer.logShowInfo("[onAdDislikeClicked]")
            super.onAdViewAttached(view)
        }
    }


    class DislikeCallback(
        private val ad: TTFeedAd,
        private val closeListener: FeedCloseListener
    ) : TTAdDislike.DislikeInteractionCallback {

        override fun onShow() {

        }

        /**
         * After a dislike choice the view is reported as attached, removed from its parent, and
         * then completion is reported, which destroys the ad; with no view nothing happens.
         */
        override fun onSelected(position: Int, value: String?, enforce: Boolean) {
            val adView = ad.adView
            if (adView != null) {
                closeListener.onAdViewAttached(adView)
                ScreenUtils.detachView(adView)
                closeListener.onVideoCompleted()
            }
        }

        override fun onCancel() {

        }
    }

    class RenderCallback(
        private val ad: TTFeedAd,
        private val outer: GroMoreFeedAd,
        private val stopWatch: StopWatchLogger,
        private val container: FrameLayout,
        private val closeListener: FeedCloseListener
    ) : MediationExpressRenderListener {

        /**
         * Reads ad.adView rather than the view parameter, and reports a missing view as failure
         * -1210 through closeListener.
         */
        override fun onRenderSuccess(
            view: View?,
            width: Float,
            height: Float,
            selfRenderView: Boolean,
        ) {
            val adView = ad.adView

            if (adView == null) {
                outer.logShowError("[onRenderSuccess] No AdView")
                stopWatch.logElapsed("Show")
                closeListener.onAdFailed(-1210, "No AdView")
                return
            }

            outer.logShowInfo("[onRenderSuccess] Size[$width, $height]")
            stopWatch.logElapsed("Show")

            // A View can have only one parent, so it is detached before being added; MATCH_PARENT
            // width and WRAP_CONTENT height replace any earlier content.
            ScreenUtils.detachView(adView)
            container.removeAllViews()
            container.addView(adView, ViewGroup.LayoutParams(-1, -2))
            container.visibility = View.VISIBLE
        }

        override fun onRenderFail(view: View?, message: String?, code: Int) {
            outer.logShowError("[onRenderFail] $code - $message")
            stopWatch.logElapsed("Show")
            closeListener.onAdFailed(code, message ?: "Render failed with no reason")
        }

        /**
         * Show and click go to the listener saved during load, not to closeListener.
         */
        override fun onAdShow() {
            outer.logShowInfo("[onAdShow]")
            outer.listener?.onAdShowed(ad)
        }

        override fun onAdClick() {
            outer.logShowInfo("[onAdClick]")
            outer.listener?.onAdClicked(ad)
        }
    }
}

/*
 * Wraps one splash ad unit chosen by AdType and uploads a statistics event before the load and
 * before each callback, then defers to SingleAdProxy. Besides the launch-type entrance code, most
 * events carry two timing fields: remark from isLoaded and position from isLoading. Whether those
 * fields are present depends on adType. Both are computed when the event fires, so later events
 * from one proxy measure longer elapsed times.
 */
package com.torvetec.module.ad.proxy

import android.content.Context
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.torvetec.module.ad.ids.AdSlotIds
import com.torvetec.module.ad.proxy.core.AdStateListener
import com.torvetec.module.ad.proxy.core.SingleAdProxy
import com.torvetec.module.ad.util.StatisticsUploader
import com.torvetec.module.ad.util.kit.elapsedSeconds
import com.torvetec.module.ad.util.kit.roundedElapsedSeconds

/**
 * Wraps one splash slot. splashStartTime is the reference time for the elapsed seconds sent as
 * remark.
 */
class SingleSplashAdProxy(
    private val appContext: Context,
    private val adType: AdType,
    private val splashStartTime: Long,
    adStateListener: AdStateListener,
    timeoutMillis: Long? = null,
) : SingleAdProxy(adType.toAdUnitId(), adStateListener, false, timeoutMillis) {

    /**
     * Maps the launch cases to slot1 through slot4 in declaration order.
     */
    enum class AdType {
        // 第一次冷启动
        ColdStartFirstTime,

        // 第一次冷启动的第二个机会
        ColdStartFirstTimeSecond,

        // 非第一次冷启动
        ColdStart,

        // 热启动
        HotStart,
        ;

        fun toAdUnitId(): String {
            return when (this) {
                ColdStartFirstTime -> AdSlotIds.slot1Id
                ColdStartFirstTimeSecond -> AdSlotIds.slot2Id
                ColdStart -> AdSlotIds.slot3Id
                HotStart -> AdSlotIds.slot4Id
            }
        }
    }

    override fun createTag(): String {
        return "AdProxy_SplashAd[$adUnitId]"
    }

    /**
     * remark carries seconds since splashStartTime, and position carries rounded seconds since
     * startTime. Either may be null depending on adType.
     */
    override fun doLoad(context: Context) {
        // Both timing fields are evaluated here, at request time, not when the proxy was built.
        StatisticsUploader.instance.upload(
            "open_ad_request",
            remark = isLoaded(),
            entrance = runDelayedShow(),
            position = isLoading(),
        )
        super.doLoad(context)
    }

    override fun onAdClicked(adId: String) {
        StatisticsUploader.instance.upload(
            "open_ad_filled",
            remark = isLoaded(),
            entrance = runDelayedShow(),
            position = isLoading(),
        )
        super.onAdClicked(adId)
    }

    /**
     * The failure and open_ad_cli events send only entrance, with no elapsed-time fields.
     */
    override fun onAdFailedWithReason(adId: String, code: Int, msg: String) {
        StatisticsUploader.instance.upload(
            "open_ad_failed",
            entrance = runDelayedShow()
        )
        super.onAdFailedWithReason(adId, code, msg)
    }

    /**
     * Uploading before super.onAdLoaded means the timing fields reflect the moment of the callback
     * rather than later handling.
     */
    override fun onAdLoaded(adId: String, adObject: Any?, bean: AdModuleInfoBean?) {
        StatisticsUploader.instance.upload(
            "open_ad_show",
            remark = isLoaded(),
            entrance = runDelayedShow(),
            position = isLoading(),
        )
        super.onAdLoaded(adId, adObject, bean)
    }

    override fun onAdHidden() {
        StatisticsUploader.instance.upload(
            "open_ad_cli",
            entrance = runDelayedShow()
        )
        super.onAdHidden()
    }

    /**
     * The close event repeats both timing fields, measured when this callback runs.
     */
    override fun onVideoCompleted() {
        StatisticsUploader.instance.upload(
            "open_ad_close",
            remark = isLoaded(),
            entrance = runDelayedShow(),
            position = isLoading(),
        )
        super.onVideoCompleted()
    }

    /**
     * Launch-type code for entrance. ColdStartFirstTimeSecond reports "4" here, unlike "5" in
     * the interstitial proxy.
     */
    private fun runDelayedShow(): String {
        // This when is exhaustive, as in toAdUnitId, so adding an AdType requires a code here too.
        return when (adType) {
            AdType.ColdStartFirstTime -> "1"
            AdType.ColdStartFirstTimeSecond -> "4"
            AdType.ColdStart -> "2"
            AdType.HotStart -> "3"
        }
    }

    /**
     * 观察参数
     * slot4为空
     */
    private fun isLoaded(): String? {
        // Hot-start events omit remark. Every cold-start type sends
        // elapsedSeconds(splashStartTime) as text, so all children of one ColdStartSplashProxy
        // measure from the same moment.
        return when (adType) {
            AdType.HotStart -> null
            else -> {
                elapsedSeconds(splashStartTime).toString()
            }
        }
    }

    /**
     * 观察参数
     * slot3和slot4为空
     */
    private fun isLoading(): String? {
        // Only the two first-cold-start types produce a value. It comes from
        // roundedElapsedSeconds(startTime), not from splashStartTime, so position and remark may
        // measure from different reference times. ColdStart and HotStart send null.
        return when (adType) {
            AdType.ColdStartFirstTime,
            AdType.ColdStartFirstTimeSecond,
            -> roundedElapsedSeconds(startTime).toString()

            else -> null
        }
    }
}

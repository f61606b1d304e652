/*
 * Wraps one interstitial ad unit chosen by AdType, passing that unit's id to SingleAdProxy. Before
 * the load and before each callback it sends one event to StatisticsUploader, with entrance set to
 * the launch-type code from runDelayedShow. Only after that upload does it call the super method,
 * so the event is recorded before the base class reacts.
 */
package com.torvetec.module.ad.proxy

import android.content.Context
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.torvetec.module.ad.ids.AdSlotIds
import com.torvetec.module.ad.proxy.core.AdStateListener
import com.torvetec.module.ad.proxy.core.SingleAdProxy
import com.torvetec.module.ad.util.StatisticsUploader

class SingleInterAdProxy(
    private val appContext: Context,
    private val adType: AdType,
    adStateListener: AdStateListener,
    timeoutMillis: Long? = null,
) : SingleAdProxy(adType.toAdUnitId(), adStateListener, false, timeoutMillis) {

    /**
     * Four launch cases, which toAdUnitId maps to slot5 through slot8 in declaration order.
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

        /**
         * The when has no else branch, so a new constant will not compile until it gets a slot id
         * here and a code in runDelayedShow.
         */
        fun toAdUnitId(): String {
            return when (this) {
                ColdStartFirstTime -> AdSlotIds.slot5Id
                ColdStartFirstTimeSecond -> AdSlotIds.slot6Id
                ColdStart -> AdSlotIds.slot7Id
                HotStart -> AdSlotIds.slot8Id
            }
        }
    }

    override fun createTag(): String {
        return "AdProxy_HomeInterAd[$adUnitId]"
    }

    /**
     * The request event goes out before any loading starts in super.doLoad.
     */
    override fun doLoad(context: Context) {
        StatisticsUploader.instance.upload(
            "ad_inter_request",
            entrance = runDelayedShow()
        )
        super.doLoad(context)
    }

    /**
     * Every callback override keeps the same order: upload first, then super. The entrance code
     * never changes for one proxy because adType is a val.
     */
    override fun onAdClicked(adId: String) {
        StatisticsUploader.instance.upload(
            "ad_inter_filled",
            entrance = runDelayedShow()
        )
        super.onAdClicked(adId)
    }

    override fun onAdFailedWithReason(adId: String, code: Int, msg: String) {
        StatisticsUploader.instance.upload(
            "ad_inter_failed",
            entrance = runDelayedShow()
        )
        super.onAdFailedWithReason(adId, code, msg)
    }

    override fun onAdLoaded(adId: String, adObject: Any?, bean: AdModuleInfoBean?) {
        StatisticsUploader.instance.upload(
            "ad_inter_view",
            entrance = runDelayedShow()
        )
        super.onAdLoaded(adId, adObject, bean)
    }

    override fun onAdHidden() {
        StatisticsUploader.instance.upload(
            "ad_inter_click",
            entrance = runDelayedShow()
        )
        super.onAdHidden()
    }

    override fun onVideoCompleted() {
        StatisticsUploader.instance.upload(
            "ad_inter_close",
            entrance = runDelayedShow()
        )
        super.onVideoCompleted()
    }

    /**
     * Launch-type code for entrance. ColdStartFirstTimeSecond reports "5" here but "4" in the
     * splash proxy, so the codes are not shared between the two.
     */
    private fun runDelayedShow(): String {
        // For example, a proxy built with ColdStart sends "2" on every event it uploads.
        return when (adType) {
            AdType.ColdStartFirstTime -> "1"
            AdType.ColdStartFirstTimeSecond -> "5"
            AdType.ColdStart -> "2"
            AdType.HotStart -> "3"
        }
    }
}

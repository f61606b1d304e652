/*
 * Routes each ad impression through a list of enabled strategies that report revenue, record
 * conversion events or mark a user as activated. dispatchAdShow first turns the ad object into an
 * ECPM float, then passes it to every registered strategy. A strategy returns true to be removed
 * from the list, so it runs on no later impressions. Strategies exist only after the enable calls,
 * and until one is made every impression is ignored.
 */
package com.torvetec.module.ad

import android.icu.text.NumberFormat
import android.util.Pair
import androidx.lifecycle.Observer
import com.anythink.core.api.ATAdInfo
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper
import com.cs.bd.buytracker.data.http.model.vrf.Event
import com.cs.bd.buytracker.statistics.EventStatistics
import com.cs.bd.commerce.util.LogUtils
import com.cs.bd.statistics.AdDataSources
import com.cs.bd.statistics.AdRevenueStatistics
import com.torvetec.module.ad.ids.AdSlotIds
import com.torvetec.module.ad.util.AdLog
import com.torvetec.module.ad.util.kit.getApplication
import com.torvetec.module.common.AppHelper
import com.torvetec.module.common.buychannel.BuyChannelProxy
import com.torvetec.module.common.stats.EventReporter
import kotlin.math.roundToInt

/**
 * 广告收益追踪工具
 */
object AdRevenueTracker {

    /**
     * Registered strategies in enable-call order; nothing stops the same kind from being added
     * twice.
     */
    private val strategies = mutableListOf<AdStrategy>()

    /**
     * Set by enableActiveUser; when true, computeThreshold returns a fixed 200 instead of the
     * campaign-derived value.
     */
    private var bypassThreshold: Boolean = false

    /**
     * Each call appends another ActiveUserStrategy, so calling twice makes the activation check
     * run twice per impression.
     */
    fun enableActiveUser(bypassThreshold: kotlin.Boolean) {
        this.bypassThreshold = bypassThreshold
        strategies += ActiveUserStrategy()
    }

    /**
     * 启用广告收益上报
     */
    fun enableAdvRevenue() {
        strategies += AdvRevenueStrategy()
    }

    /**
     * 启用买量转化追踪
     */
    fun enableBuyChannel() {
        strategies += BuyChannelStrategy()
    }

    /**
     * 广告展示统计
     * @param advId      广告位id
     * @param adData    广告数据参数
     * @param adapterType 广告配置类型
     */
    fun dispatchAdShow(advId: String, adData: Any?, adapterType: AdModuleInfoBean?) {
        if (strategies.isEmpty()) return
        AdLog.info("", advId)
        // Only unknown ad types give null and stop here; failed or non-positive ECPM reads arrive
        // as 0f and still reach the strategies.
        val ecpmDoubleFloat = resolveEcpm(advId, adData, adapterType) ?: return
        // Walking backwards lets removeAt drop an entry without shifting the ones still to be
        // visited.
        for (i in strategies.size - 1 downTo 0) {
            val shouldRemove = strategies[i].handle(advId, adData, adapterType, ecpmDoubleFloat)
            if (shouldRemove) {
                strategies.removeAt(i)
            }
        }
    }

    // =====================================================
    // 策略实现（统一返回：true=移除，false=保留）
    // =====================================================

    private fun handleBuyChannel(advId: String, ecpmDoubleFloat: Float): kotlin.Boolean {

        // 已经转化成功 → 永久移除
        if (BuyChannelProxy.isUserActivated()) return true

        // Only these six slots can trigger activation; impressions from any other slot keep the
        // strategy without checking ECPM.
        if (advId == AdSlotIds.getSlot3Id() ||
            advId == AdSlotIds.getSlot1Id() ||
            advId == AdSlotIds.getSlot2Id() ||
            advId == AdSlotIds.getSlot5Id() ||
            advId == AdSlotIds.getSlot6Id() ||
            advId == AdSlotIds.getSlot7Id()
        ) {
            AdLog.info("", advId)
            val campaign = AppHelper.getChannelName().lowercase().trim()
            val threshold = computeThreshold(advId, campaign)
            // Example: a campaign value of 50 gives a threshold of 5000; an ECPM of 6240 passes
            // and reports "62" and "50".
            return if (ecpmDoubleFloat >= threshold) {
                AdLog.info("", advId)
                EventReporter.reportWithStrings(
                    "",
                    campaign,
                    (ecpmDoubleFloat / 100.0f).roundToInt().toString(),
                    (threshold / 100L).toString(),
                    ""
                )
                // Once marked, later calls return true at the isUserActivated check above, even if
                // this strategy is registered again.
                BuyChannelProxy.markUserActivated()
                true
            } else {
                AdLog.error("", advId)
                false
            }
        }else{
            return false
        }
    }

    private fun computeThreshold(advId: String, campaign: String): Int {
        if (bypassThreshold) {
            // 忽略准入ECPM限制
            AdLog.info("", advId)
            // Thresholds are in the same units as the ECPM float, so 200 corresponds to 2 after
            // the division by 100 used in reporting.
            return 200
        }
        return try {
            AdLog.info("", "$advId$campaign")
            val defDecimal = parseCampaignValue(campaign)
            // A campaign with no parsable value falls back to 20000, which is high enough to block
            // activation for most impressions.
            if (defDecimal == null) {
                AdLog.info("", advId)
                20000
            } else {
                // Example: a parsed value of 30 gives a threshold of 3000.
                val def = defDecimal * 100
                AdLog.info("", "$advId$def")
                def
            }
        } catch (e: Exception) {
            // Any exception during parsing lowers the threshold to 200 rather than raising it.
            AdLog.error("", "$advId${e.message}")
            AdLog.info("", advId)
            200
        }
    }

    /**
     * Always returns false, so this strategy stays registered and reports every impression.
     */
    private fun reportAdvRevenue(advId: String, adapterType: AdModuleInfoBean?, ecpmDoubleFloat: Float): kotlin.Boolean {
        AdLog.info("", advId)
        if (adapterType == null) {
            AdLog.info("", advId)
            return false
        }
        // On first launch the stored campaign is used immediately instead of waiting for the
        // buy-channel result.
        if (AppHelper.isFirstLaunch()) {
            LogUtils.i("", advId)
            sendReport(adapterType, ecpmDoubleFloat, BuyChannelProxy.getCampaign())
            return false
        }

        // Every impression registers its own observer; each sends one report with the pair's
        // second value once a non-null result arrives, then unregisters itself.
        BuyChannelProxy.getBuyChannelResult().apply {
            val observer = object : Observer<Pair<Boolean, String?>?> {
                override fun onChanged(value: Pair<Boolean, String?>?) {
                    value ?: return
                    LogUtils.i(
                        "",
                        "$advId)] 逻辑[上传统计]: 开始上传，非首次冷启动/热启动"
                    )
                    sendReport(adapterType, ecpmDoubleFloat, value.second)
                    removeObserver(this)
                }
            }
            observeForever(observer)
            return false
        }
    }

    private fun trackBuyEvent(advId: String, adapterType: AdModuleInfoBean?, ecpmDoubleFloat: Float): kotlin.Boolean {
        val ecpm = ecpmDoubleFloat
        // Only impressions with an ECPM of at least 15000 record the event; the strategy is never
        // removed.
        if (ecpm >= 15000) {
            var builder = Event.Builder("")
            var event = builder.setTimestamp(System.currentTimeMillis()).build()
            EventStatistics.recordEvent(getApplication(), event, false)
        }
        return false  // 永久执行，不移除
    }

    // =====================================================
    // 提取 ECPM
    // =====================================================

    private fun resolveEcpm(advId: String, adData: Any?, adapterType: AdModuleInfoBean?): Float? {
        // Mediation ad types read ECPM from their mediation manager, while ATAdInfo goes through
        // its own scaling.
        return when (adData) {
            is TTNativeAd -> extractEcpm(advId, adData.mediationManager.showEcpm, adapterType)
            is TTNativeExpressAd -> extractEcpm(advId, adData.mediationManager.showEcpm, adapterType)
            is TTFullScreenVideoAd -> extractEcpm(advId, adData.mediationManager.showEcpm, adapterType)
            is CSJSplashAd -> extractEcpm(advId, adData.mediationManager.showEcpm, adapterType)
            is TTRewardVideoAd -> extractEcpm(advId, adData.mediationManager.showEcpm, adapterType)
            is ATAdInfo -> extractAtEcpm(advId, adData, adapterType)
            else -> {
                AdLog.info("", "$advId$adData")
                null
            }
        }
    }

    private fun extractEcpm(advId: String, ecpmInfo: MediationAdEcpmInfo?, adapterType: AdModuleInfoBean?): Float {
        AdLog.info("", advId)
        // A missing ECPM record is reported and yields 0f, which lets the impression continue to
        // the strategies.
        if (ecpmInfo == null) {
            AdLog.error("", advId)
            reportAdEvent(advId, adapterType, "")
            return 0f
        }

        // Falls back to the custom SDK name when the SDK name is null or empty; it is only logged.
        val sdkName = ecpmInfo.sdkName.let { if (it.isNullOrEmpty()) ecpmInfo.customSdkName else it }
        val ecpmStr = ecpmInfo.ecpm

        AdLog.info("", "$advId$sdkName")
        AdLog.info("", "$advId${ecpmStr?.toDoubleOrNull()?.let { numberFormat.format(it) } ?: ecpmStr}")

        return try {
            // A non-numeric string throws here and, like a zero or negative value, is reported and
            // turned into 0f.
            val ecpmFloat = ecpmStr.toFloat()
            if (ecpmFloat > 0) {
                ecpmFloat
            } else {
                reportAdEvent(advId, adapterType, "")
                0f
            }
        } catch (e: Exception) {
            AdLog.error("", "$advId${e.message}")
            reportAdEvent(advId, adapterType, "")
            0f
        }
    }

    private fun extractAtEcpm(advId: String, adInfo: ATAdInfo, adapterType: AdModuleInfoBean?): Float {
        AdLog.info("", advId)
        val sdkName = adInfo.networkName
        // The network's ECPM is multiplied by 100, so 1.25 becomes 125.0 before thresholds are
        // applied.
        val ecpmStr = (adInfo.ecpm * 100)

        AdLog.info("", "$advId$sdkName")
        AdLog.info("", "$advId${numberFormat.format(ecpmStr)}")

        val ecpmFloat = ecpmStr.toFloat()
        // Non-positive values fall through to reporting and return 0f.
        if (ecpmFloat > 0) return ecpmFloat
        return try {
            reportAdEvent(advId, adapterType, "")
            0f
        } catch (e: Exception) {
            AdLog.error("", "$advId${e.message}")
            reportAdEvent(advId, adapterType, "")
            0f
        }
    }

    /**
     * Grouping is off, so 12345.6 formats without separators in logs and uploads.
     */
    private val numberFormat: NumberFormat = NumberFormat.getNumberInstance().apply {
        isGroupingUsed = false
    }

    private fun reportAdEvent(advId: String, adapterType: AdModuleInfoBean?, type: String) {
        // Missing bean data falls back to an empty ad id and to the slot id as the business id.
        val adID = adapterType?.moduleDataItemBean?.adId ?: ""
        val businessID = adapterType?.moduleDataItemBean?.virtualModuleId?.toString() ?: advId
        EventReporter.reportWithStrings(
            "",
            type,
            adID,
            businessID,
            ""
        )
    }

    /**
     * Returns null when the pattern finds no match in the lowercased campaign or when the cleaned
     * match is not an integer.
     */
    fun parseCampaignValue(campaign: String): Int? {
        val regex = Regex("", RegexOption.IGNORE_CASE)
        val match = regex.find(campaign.lowercase())?.value ?: return null
        return match.replace("", "").toIntOrNull()
    }

    // 上报广告收益
    private fun sendReport(adapterType: AdModuleInfoBean, ecpmDoubleFloat: Float, value: String?) {
        val moduleDataItemBean = adapterType.moduleDataItemBean
        // Uses only the first ad view wrapper, so the list must hold at least one entry.
        val sdkAdSourceAdWrapper: SdkAdSourceAdWrapper = adapterType.sdkAdSourceAdInfoBean.adViewList.get(0)
        AdRevenueStatistics.upload(
            getApplication(),
            sdkAdSourceAdWrapper.appKey,
            "",
            1,
            moduleDataItemBean.onlineAdvType.toString(),
            null,
            moduleDataItemBean.moduleId.toString(),
            AdDataSources.nameOf(moduleDataItemBean.advDataSource),
            value,
            numberFormat.format(ecpmDoubleFloat / 100000) + ""
        )
    }

    /**
     * Equality and hashing use only logicName, so two instances of the same strategy class compare
     * equal.
     */
    abstract class AdStrategy(private val logicName: String) {
        abstract fun handle(advId: String, adData: Any?, adapterType: AdModuleInfoBean?, ecpmDoubleFloat: Float): kotlin.Boolean
        override fun equals(other: kotlin.Any?): kotlin.Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as AdStrategy
            return logicName == other.logicName
        }

        override fun hashCode(): Int {
            return logicName.hashCode()
        }


    }

    /**
     * Removed once the user is activated, either earlier or by an impression that reaches the
     * threshold.
     */
    private class ActiveUserStrategy() : AdStrategy("ActiveUser") {
        override fun handle(advId: String, adData: Any?, adapterType: AdModuleInfoBean?, ecpmDoubleFloat: Float): kotlin.Boolean {
            return handleBuyChannel(advId, ecpmDoubleFloat)
        }

    }

    /**
     * Never removed, because reportAdvRevenue always returns false.
     */
    private class AdvRevenueStrategy() : AdStrategy("AdvRevenue") {
        override fun handle(advId: String, adData: Any?, adapterType: AdModuleInfoBean?, ecpmDoubleFloat: Float): kotlin.Boolean {
            return reportAdvRevenue(advId, adapterType, ecpmDoubleFloat)
        }

    }

    /**
     * Never removed, because trackBuyEvent always returns false.
     */
    private class BuyChannelStrategy() : AdStrategy("BuyChannel") {
        override fun handle(advId: String, adData: Any?, adapterType: AdModuleInfoBean?, ecpmDoubleFloat: Float): kotlin.Boolean {
            return trackBuyEvent(advId, adapterType, ecpmDoubleFloat)
        }

    }
}

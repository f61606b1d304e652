/*
 * Sends purchase-flow statistics through three separate channels, and each method builds its own
 * payload with no state kept between calls. reportOperation fills an EventBuilder with style,
 * scene and cold-start values from StatisticStore plus the caller's account, result and failure
 * code, then passes it to EventReporter. reportPayment turns selected payment codes into a
 * StatisticLog record and uploads it. reportSubscription records an order Event carrying the ids,
 * a whole-number price and a currency.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.statistic

import android.content.Context
import com.cs.bd.buytracker.data.http.model.vrf.Event
import com.cs.bd.buytracker.statistics.EventStatistics
import com.torvetec.module.common.stats.EventReporter
import com.torvetec.module.framework.base.BaseApplication
import com.torvetec.module.framework.statistics.StatisticsEvent.EventBuilder
import java.math.BigDecimal

/**
 * 1. 当 sub_restore 和 sub_view 时，不上报 account。
 * 2. 当 sub_failed 时，上报失败原因类型。
 */
class StatisticReporter(private val statisticStore: StatisticStore) {

    fun reportOperation(
        operationCode: String,
        account: String? = null,
        operationResult: String? = null,
        failureReasonCode: Int? = null,
    ) {
        val builder = EventBuilder(
            BaseApplication.sApplication as Context,
            operationCode
        )
            .thirdParam(statisticStore.getStatisticStyleId())
            .secondParam(statisticStore.getStatisticSceneID())
            .fourthParam(if (statisticStore.isColdStart()) "1" else "2")
            .setRemark(resolveAccount(operationCode, account))
            .pctId(operationResult?.toIntOrNull() ?: 0)

        EventReporter.report(
            builder
                .sortId(getFailureReason(operationCode, failureReasonCode))
                .build()
        )
    }

    fun reportPayment(
        operationCode: String,
        productId: String,
        orderType: OrderType,
        payChannel: PayChannel,
        account: String?,
        errorCode: Int?,
        subscribeOrderId: String?,
        originalOrderId: String?,
    ) {
        val statisticLog: StatisticLog.Builder = StatisticLog.Builder()
        // Only j006, r000, c000 and f000 produce a record; any other code returns before anything
        // is uploaded.
        when (operationCode) {
            "j006" -> {
                // A null account marks the step with result "0". Otherwise the result is "1" and
                // the account goes into the extra slot.
                if (account == null) {
                    statisticLog.withBuyChannel(payChannel.buyChannel)
                    statisticLog.withOperationResult("0")
                } else {
                    statisticLog.withBuyChannel(payChannel.buyChannel)
                    statisticLog.withOperationResult("1")
                    statisticLog.withExtra(account)
                }
            }

            "r000" -> {
                statisticLog.withBuyChannel(payChannel.buyChannel)
                statisticLog.withOperationResult("1")
                // A missing account is written as "-1" in the extra slot.
                statisticLog.withExtra(account ?: "-1")
            }

            "c000" -> {
                // With a null errorCode no channel, result or extra is set, yet the record is
                // still uploaded with only the common fields below.
                if (errorCode != null) {
                    statisticLog.withBuyChannel(payChannel.buyChannel)
                    // Only 21008 and 11006 fill the extra slot, each with a different order id; a
                    // null id is written as the text "null".
                    if (errorCode == 21008) {
                        statisticLog.withExtra(subscribeOrderId.toString())
                    }
                    if (errorCode == 11006) {
                        statisticLog.withExtra(originalOrderId.toString())
                    }
                    // 按错误码归类失败原因
                    statisticLog.withOperationResult(
                        when (errorCode) {
                            21008, 11006 -> {
                                1
                            }
                            21004, 11005 -> {
                                2
                            }
                            21003, 11002 -> {
                                4
                            }
                            else -> {
                                3
                            }
                        }.toString()
                    )
                }

            }

            "f000" -> {
                statisticLog.withBuyChannel(payChannel.buyChannel)
                statisticLog.withOperationResult("1")
            }
            else -> return
        }

        // These fields are shared by every handled code. The account comes from the store as "#"
        // plus its value ("" when null), not from the account parameter. The order type's code
        // travels through withOrderType.
        statisticLog.withAccount("", statisticStore.getAccount().orEmpty())
            .withProductId(productId)
            .withSceneId(statisticStore.getStatisticSceneID())
            .withStyleId(statisticStore.getStatisticStyleId())
            .withOrderType(orderType.typeStr)
            .build().upload(operationCode)
    }

    fun reportSubscription(
        type: String,
        originalOrderId: String,
        subscribeOrderId: String,
        subscribeGoodsId: String,
        subscribePrice: String,
        subscribeCurrency: String = "CNY",
    ) {
        // The price is truncated to a whole number: "19.9" is sent as "19", and text that does not
        // parse as a number becomes "0".
        val event = Event
            .Builder(type)
            .setTimestamp(System.currentTimeMillis())
            .setParams(
                arrayOf(
                    originalOrderId,
                    subscribeOrderId,
                    subscribeGoodsId,
                    BigDecimal(
                        subscribePrice.toDoubleOrNull() ?: .0
                    ).toInt().toString(),
                    subscribeCurrency
                )
            )
            .build()

        EventStatistics.recordEvent(
            BaseApplication.sApplication as Context,
            event,
            false
        )
    }

    private fun resolveAccount(
        operationCode: String,
        account: String?,
    ): String? {
        // Every other code passes account through unchanged, including null.
        return if (operationCode == "sub_view" ||
            operationCode == "sub_restore"
        ) {
            null
        } else {
            account
        }
    }

    private fun getFailureReason(
        operationCode: String,
        failureReasonCode: Int?,
    ): String? {
        // For sub_failed, a null failureReasonCode falls through to "3".
        if (operationCode != "sub_failed") return null

        // 按错误码归类失败原因
        return when {
            failureReasonCode == 21008 ||
                    failureReasonCode == 11006 -> {
                "1"
            }
            failureReasonCode == 21004 ||
                    failureReasonCode == 11005 -> {
                "2"
            }
            failureReasonCode == 21003 ||
                    failureReasonCode == 11002 -> {
                "4"
            }
            else -> {
                "3"
            }
        }
    }
}

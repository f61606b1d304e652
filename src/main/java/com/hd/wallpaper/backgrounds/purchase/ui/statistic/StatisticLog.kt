/*
 * Builds one "||"-separated statistics record for a payment step and hands it to StatisticsManager
 * for upload. Callers fill a Builder through its with-methods, then call build, whose init copies
 * every builder field into read-only properties, and then call upload with an operation code.
 * Builder fields start as empty strings, so any field never set is written as an empty slot.
 * Values are copied at build time, so later changes to the same Builder do not reach a log that is
 * already built.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.statistic

import com.cs.bd.commerce.util.AppUtils
import com.cs.bd.statistics.BaseStatistic
import com.cs.statistic.StatisticsManager
import com.torvetec.module.common.AppHelper
import com.torvetec.module.common.util.DeviceUtils
import com.torvetec.module.framework.base.BaseApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

open class StatisticLog(builder: Builder) :
    BaseStatistic() {
    private val productId: String
    private val sceneId: String
    private val buyChannel: String
    private val extra: String
    private val operationResult: String
    private val account: String
    private val styleId: String
    private val orderType: String
    private val extraInfo: String
    private val extraInfo2: String
    /**
     * Mixes the copied fields with values read at call time: device id, current time, country,
     * channel, app version code and name, user id and a type from AppHelper.
     */
    fun upload(operationCode: String) {
        val `object` = BaseApplication.sApplication
        // Formats the current time with the device's default locale and time zone in the pattern
        // shown.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val operateTime = sdf.format(Calendar.getInstance().timeInMillis)
        // Each field's meaning comes from its position, so the literal "" entries hold later
        // fields in place. Adding or removing a segment shifts every field after it.
        val content: String = "59||" +
                AppHelper.getStatisticAndroidId() + "||" +  // 设备唯一标识
                operateTime + "||" +  // 用户操作时间
                "5097" + "||" + // 功能模块
                productId + "||" + // 产品标识
                operationCode + "||" + // 操作代码
                operationResult + "||" +  // 操作结果
                DeviceUtils.getCountry(`object`) + "||" +  // 国家
                AppHelper.getChannelId() + "||" + // 渠道
                AppUtils.getAppVersionCode(`object`) + "||" +  // 版本号
                AppUtils.getAppVersionName(`object`) + "||" +  // 版本名
                sceneId + "||" +  // 场景标识
                buyChannel + "||" +  // 购买渠道
                extra + "||" +  // 附加字段
                account + "||" +  // 账号
                StatisticsManager.getUserId(`object`) + "||" +  // 购买用户
                "" + "||" +
                styleId + "||" +
                extraInfo2 + "||" +  // 附加信息 2
                "" + "||" +
                orderType + "||" + AppHelper.getYyfType()
        StatisticsManager.getInstance(`object`).upLoadStaticData(content)
    }

    /**
     * Mutable collector whose with-methods return the same instance, so calls can be chained
     * before build.
     */
    class Builder : Any() {
        var productId = ""
        var sceneId = ""
        var buyChannel = ""
        var extra = ""
        var operationResult = ""
        var account = ""
        var styleId = ""
        var orderType: String = ""
        var extraInfo = ""
        var extraInfo2 = ""

        fun withAccount(
            serverId: String,
            userId: String
        ): Builder {
            // Joins the two parts with "#": serverId "" and userId "42" give "#42".
            account = "${serverId}#$userId"
            return this
        }

        fun withProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        fun withSceneId(sceneId: String): Builder {
            this.sceneId = sceneId
            return this
        }

        fun withBuyChannel(buyChannel: String): Builder {
            this.buyChannel = buyChannel
            return this
        }

        fun withExtra(extra: String): Builder {
            this.extra = extra
            return this
        }

        fun withOperationResult(operationResult: String): Builder {
            this.operationResult = operationResult
            return this
        }

        fun withStyleId(styleId: String): Builder {
            this.styleId = styleId
            return this
        }

        fun withOrderType(orderType: String): Builder {
            // The value is stored in extraInfo2, which upload writes in the slot marked as
            // additional info 2.
            this.extraInfo2 = orderType
            return this
        }

        fun build(): StatisticLog {
            return StatisticLog(this)
        }
    }

    init {
        productId = builder.productId
        sceneId = builder.sceneId
        buyChannel = builder.buyChannel
        extra = builder.extra
        operationResult = builder.operationResult
        account = builder.account
        styleId = builder.styleId
        orderType = builder.orderType
        extraInfo = builder.extraInfo
        extraInfo2 = builder.extraInfo2
    }

    companion object
}

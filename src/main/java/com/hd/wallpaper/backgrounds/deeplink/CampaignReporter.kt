/*
 * Sends attribution statistics through the BuyTracker SDK. reportWakeUp uploads a single wake-up
 * event. reportCampaign asks the SDK asynchronously for the last user info, then decides in the
 * callback what to send. It sends a user-info upload on non-first launches, and a
 * "deeplink_campaign" event only for non-natural users whose campaign differs from the one passed
 * in.
 */
package com.hd.wallpaper.backgrounds.deeplink

import android.content.Context
import com.cs.bd.buytracker.BuyTrackerSdk
import com.cs.bd.buytracker.LastUserInfoListener
import com.cs.bd.buytracker.data.http.model.vrf.Event
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo
import com.cs.bd.buytracker.statistic.StatisticUploader
import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.TorveTecApplication
import com.torvetec.module.common.AppHelper
import com.torvetec.module.common.stats.EventReporter
import com.torvetec.module.framework.statistics.StatisticsEvent as StatisticEvent

/**
 * ==================================================
 * DeepLink上传工具类
 * @Description
 * 1、上传唤醒事件
 * 2、上传Campaign
 * ==================================================
 */
object CampaignReporter {

    private const val TAG = "DeepLink_Uploader"

    /**
     * 上传快手拉起app事件
     */
    fun reportWakeUp() {
        LogUtils.i(TAG, "[WakeUp] 上报快手拉起应用事件")
        BuyTrackerSdk.uploadEvent(Event.Builder("wakeUpApp").build())
    }

    fun reportCampaign(context: Context, originalCampaign: String?) {
        // The first-launch flag is read at call time, before the asynchronous fetch, so the
        // callback uses the value from when reporting started.
        val isFirstLaunch = AppHelper.isFirstLaunch()

        LogUtils.i(TAG, "[Campaign] 开始上报逻辑")

        BuyTrackerSdk.fetchLastUserInfo(object : LastUserInfoListener {
            override fun onLastUserInfoFetched(userInfo: UserInfo?) {
                LogUtils.i(TAG, "[Campaign] -onLastUserInfoFetched-")
                LogUtils.i(TAG, "[Campaign] 数据拉取成功: UserInfo[$userInfo]")

                if (userInfo == null) {
                    LogUtils.i(TAG, "[Campaign] 上报取消: 用户信息为空")
                    return
                }

                // 45统计：非首次冷热启动都要统计一次
                if (!isFirstLaunch) {
                    LogUtils.i(TAG, "[Campaign] 上报45统计: 非首次冷启动/热启动")
                    uploadUserInfo(context, userInfo)
                }

                // The natural-user check runs after the user-info upload, so natural users on
                // non-first launches still get that upload but never a campaign event.
                if (isNaturalStatus(userInfo.status)) {
                    LogUtils.i(TAG, "[Campaign] 上报取消: 自然用户")
                    return
                }

                val deepLinkCampaign = userInfo.campaign
                LogUtils.d(TAG, "[Campaign] - OriginalCampaign: $originalCampaign")
                LogUtils.d(TAG, "[Campaign] - DeepLinkCampaign: $deepLinkCampaign")

                if (deepLinkCampaign == null) {
                    LogUtils.i(TAG, "[Campaign] 上报取消: DeepLinkCampaign为空")
                    return
                }

                // A null originalCampaign never equals a non-null campaign, so in that case the
                // event is always sent.
                if(deepLinkCampaign != originalCampaign){
                    LogUtils.i(TAG, "[Campaign] 开始上报: Campaign不一致")
                    uploadDeepLinkCampaign(deepLinkCampaign)
                } else {
                    LogUtils.i(TAG, "[Campaign] 上报取消: Campaign一致")
                }
            }

            // A failed fetch is only logged; nothing is uploaded and there is no retry.
            override fun onLastUserInfoFetchFailed(status: Int, msg: String?) {
                LogUtils.e(TAG, "[Campaign] -onLastUserInfoFetchFailed-")
                LogUtils.e(TAG, "[Campaign] 数据拉取失败: Status[$status] Msg[$msg]")
            }

        })
    }

    private fun uploadUserInfo(context: Context, it: UserInfo) {
        StatisticUploader.uploadUserInfo(context, it, false)
    }

    private fun uploadDeepLinkCampaign(deeplinkcampaign: String?) {
        // The campaign string travels as the event's first parameter.
        val event = StatisticEvent.EventBuilder(TorveTecApplication.getApplication(), "deeplink_campaign")
            .firstParam(deeplinkcampaign)
            .build()
        EventReporter.report(event)
    }

    /**
     * Exactly these three status codes count as natural; any other value is treated as attributed.
     */
    private fun isNaturalStatus(status: Int): Boolean {
        return status == -1 || status == 0 || status == 8
    }
}

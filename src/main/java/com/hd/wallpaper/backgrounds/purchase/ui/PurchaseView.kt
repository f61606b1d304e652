/*
 * Contract for a purchase screen. It combines the account, purchase-status and statistics roles
 * with calls to close the screen and switches that enable optional features.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import com.hd.wallpaper.backgrounds.purchase.ui.core.AccountProvider
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseStatusListener
import com.hd.wallpaper.backgrounds.purchase.ui.statistic.StatisticStore

interface PurchaseView : AccountProvider, PurchaseStatusListener, StatisticStore {

    /**
     * By default the screen closes 1000 ms after a successful purchase.
     */
    fun finishWithPurchased(delayMillis: Long = 1000L)

    fun finishWithoutPurchased()

    /**
     * 是否启用服务协议
     */
    fun isEnableServiceAgreement(): Boolean

    /**
     * 是否启用上传用户手机号
     */
    fun isEnableUploadPhoneNumber(): Boolean

    fun isAutoCloseWhenPurchaseCancel(): Boolean
}

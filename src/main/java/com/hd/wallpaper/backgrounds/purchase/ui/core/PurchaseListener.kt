/*
 * Reports a purchase outcome, success with trade ids or failure with code and data; both methods
 * default to doing nothing.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.core

import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData

interface PurchaseListener {
    /**
     * 内购成功
     */
    fun onPurchaseSuccess(tradeId: String, outTradeId: String?) {}

    /**
     * 内购失败
     */
    fun onPurchaseFailed(errorCode: Int, errorData: ErrorData) {}
}

/*
 * Checks an account's purchase status into a BooleanCallback, with readiness and reset hooks.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback

import android.content.Context

/**
 * 用于检查用户支付状态
 */
interface PurchaseChecker {

    fun isReady(): Boolean

    fun reset()

    fun checkPurchase(context: Context, account: String, callback: BooleanCallback)
}

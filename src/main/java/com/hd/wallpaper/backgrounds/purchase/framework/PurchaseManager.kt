package com.hd.wallpaper.backgrounds.purchase.framework

import android.content.Context
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.BooleanCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.PurchaseChecker
import com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.BuyoutManager2
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeLogic2

/**
 * The user's purchase state: a subscription or a buyout counts.
 */
class PurchaseManager private constructor() : PurchaseChecker {

    companion object {
        @JvmField
        val instance = PurchaseManager()
    }

    override fun isReady(): Boolean = SubscribeLogic2.isReady() || BuyoutManager2.isReady()

    override fun reset() {
        SubscribeLogic2.reset()
        BuyoutManager2.reset()
    }

    /**
     * Asks the subscription server first and the buyout server only when it finds no subscription.
     */
    override fun checkPurchase(context: Context, account: String, callback: BooleanCallback) {
        SubscribeLogic2.checkPurchase(context, account, object : BooleanCallback {
            override fun onTrue() = callback.onTrue()

            override fun onFalse() = BuyoutManager2.checkPurchase(context, account, callback)

            override fun onError(code: Int, errorData: ErrorData) = callback.onError(code, errorData)
        })
    }
}

/*
 * Puts the subscription and buyout checkers behind one PurchaseChecker. isReady and reset only
 * read or refresh what SubscribeLogic2 and BuyoutManager2 hold. checkPurchase chains the two
 * server checks and moves the outcome onto the main thread.
 */
package com.hd.wallpaper.backgrounds.purchase.framework

import android.content.Context
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.BooleanCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.PurchaseChecker
import com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.BuyoutManager2
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeLogic2
import com.hd.wallpaper.backgrounds.purchase.utils.MainThread

/**
 * The user's purchase state: a subscription or a buyout counts.
 */
class PurchaseManager private constructor() : PurchaseChecker {

    companion object {
        /**
         * Single shared instance; VipService and Java callers reach it through this field.
         */
        @JvmField
        val instance = PurchaseManager()

        /**
         * Static shortcuts that forward to the shared instance.
         */
        fun isReady(): Boolean = instance.isReady()

        fun checkPurchase(context: Context, account: String, callback: BooleanCallback) =
            instance.checkPurchase(context, account, callback)
    }

    override fun isReady(): Boolean = SubscribeLogic2.isReady() || BuyoutManager2.isReady()

    /**
     * Each checker resets its own stored state.
     */
    override fun reset() {
        SubscribeLogic2.reset()
        BuyoutManager2.reset()
    }

    /**
     * Asks the subscription server first and the buyout server only when it finds no subscription.
     * The result arrives on the main thread, as the restore button's callback shows toasts.
     */
    override fun checkPurchase(context: Context, account: String, callback: BooleanCallback) {
        // Wraps the caller's callback once, so every outcome from either server arrives on the
        // main thread.
        val mainCallback = object : BooleanCallback {
            override fun onTrue() = MainThread.ensureMainThread { callback.onTrue() }

            override fun onFalse() = MainThread.ensureMainThread { callback.onFalse() }

            override fun onError(code: Int, errorData: ErrorData) =
                MainThread.ensureMainThread { callback.onError(code, errorData) }
        }
        SubscribeLogic2.checkPurchase(context, account, object : BooleanCallback {
            override fun onTrue() = mainCallback.onTrue()

            // With no subscription, the buyout server's answer becomes the final result and goes
            // through the same main-thread wrapper.
            override fun onFalse() = BuyoutManager2.checkPurchase(context, account, mainCallback)

            // A subscription error is reported as it is, and the buyout server is not asked.
            override fun onError(code: Int, errorData: ErrorData) = mainCallback.onError(code, errorData)
        })
    }
}

/*
 * Subscription side of the purchase check. isReady reads only what SubscribeStore holds, with no
 * network call. checkPurchase asks SubscribeManager and maps its answer onto the BooleanCallback.
 * Product listing, payment and phone upload pass straight through to SubscribeManager and
 * AlipayLogic.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import com.hd.wallpaper.backgrounds.account.AccountManager
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.BooleanCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.FlagCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.PairCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.PurchaseChecker
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.product.PurchasedProduct
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeManager.PurchaseInfoListener
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeManager.ResultListener
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.logic.AlipayLogic
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubProduct
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubTranOrder
import com.hd.wallpaper.backgrounds.purchase.ui.statistic.PayChannel
import com.torvetec.module.framework.base.BaseApplication

/**
 * Purchase checker for subscriptions. The subscribed state lives in SubscribeStore; payment goes
 * through Alipay.
 */
object SubscribeLogic2 : PurchaseChecker {

    override fun isReady(): Boolean = SubscribeStore.isPurchased()

    /**
     * With no logged-in account, the stored subscription is dropped. With one, a fresh server
     * check runs and its result is ignored, so the store keeps whatever SubscribeManager writes.
     */
    override fun reset() {
        val account = AccountManager.loadAccount()?.userId
        if (account == null) {
            SubscribeStore.clear()
        } else {
            // Uses the application context because reset has no caller context.
            checkPurchase(BaseApplication.sApplication, account, object : FlagCallback {
                override fun onResult(result: Boolean) {}
            })
        }
    }

    override fun checkPurchase(context: Context, account: String, callback: BooleanCallback) {
        // No thread switch happens here; PurchaseManager wraps the callback for the main thread.
        SubscribeManager.queryPurchaseInfo(context, account, object : PurchaseInfoListener {
            override fun onSuccess(data: SubTranOrder) = onResult(data)

            // A found subscription maps to onTrue and no subscription to onFalse; errors pass
            // through with their code.
            override fun onSubscribed(order: SubTranOrder) = callback.onTrue()

            override fun onNoSubscription() = callback.onFalse()

            override fun onError(code: Int, errorData: ErrorData) = callback.onError(code, errorData)
        })
    }

    fun queryProductList(context: Context, account: String, listener: ResultListener<List<SubProduct>>) {
        SubscribeManager.queryProductList(context, account, listener)
    }

    fun requestPurchase(activity: Activity, account: String, product: SubProduct, callback: PairCallback) {
        // Only the product id is sent on, and payment goes through Alipay.
        AlipayLogic.subscribe(activity, account, product.product_id, callback)
    }

    /**
     * Exposed as read-only LiveData so callers cannot post into the store's state.
     */
    fun purchaseStatusLiveData(): LiveData<Boolean> = SubscribeStore.purchasedLiveData

    fun currentPurchasedProduct(): PurchasedProduct? = SubscribeStore.getPurchasedProduct()

    fun uploadPhoneNumber(
        context: Context, account: String, order: SubTranOrder, phone: String, listener: ResultListener<Unit>
    ) {
        // Always sends the Alipay channel, matching requestPurchase, together with both
        // transaction ids of the order.
        SubscribeManager.uploadPhoneNumber(
            context, account, PayChannel.ALI_PAY.operationResult, order.tran_id, order.cur_tran_id, phone, listener
        )
    }
}

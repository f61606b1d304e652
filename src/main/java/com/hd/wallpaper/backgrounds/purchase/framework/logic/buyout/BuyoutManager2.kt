/*
 * Checks whether the signed-in account has bought the one-time product, and starts purchases of
 * it. A purchase check first fetches the server time and, only on success, asks for the purchase
 * record; an order maps to onTrue and no order maps to onFalse on the caller's BooleanCallback.
 * reset runs that check for the current account, or clears the stored purchase state when no one
 * is signed in, and then keeps clearing it whenever the account LiveData becomes null. Purchases
 * go to WechatPayManager through a wrapper that sets the shared refreshing flag and lets only the
 * first error or detailed failure through.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.account.AccountManager
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.BooleanCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.FlagCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.PairCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.PurchaseChecker
import com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.BuyoutManager.ResultCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.BuyoutManager.TranOrderCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.wechat.WechatPayManager
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutProduct
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutServerTimeDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutTranOrder
import com.torvetec.module.framework.base.BaseApplication

import java.util.concurrent.atomic.AtomicBoolean

object BuyoutManager2 : PurchaseChecker {

    /**
     * Set to true when a purchase wrapper is created and back to false when that wrapper delivers
     * its first error or detailed failure; setRefreshing can also change it directly.
     */
    private val refreshing: AtomicBoolean = AtomicBoolean(false)
    /**
     * Receives true once each status check started by reset has finished, or at once when no
     * account is signed in.
     */
    private val buyoutLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val buyoutState = BuyoutProductId.purchasedLiveData

    override fun reset() {
        val application: Application = BaseApplication.sApplication
        // A missing account and an account with a null userId both take the no-account branch.
        val account = AccountManager.loadAccount()?.userId
        if (account == null) {
            BuyoutProductId.clear()
            buyoutLiveData.postValue(true)
        } else {
            checkPurchase(application, account, StatusListener())
        }
        // Each call registers one more forever observer; a null account value clears the stored
        // purchase state.
        AccountManager.getAccountLiveData().observeForever {
            if (it == null) {
                BuyoutProductId.clear()
            }
        }
    }

    /**
     * Reads only the stored purchase state and makes no server request.
     */
    override fun isReady(): Boolean = BuyoutProductId.isPurchased()

    override fun checkPurchase(context: Context, account: String, listener: BooleanCallback) {
        // Starts the two-step chain: ServerTimeCallback requests the purchase record only after
        // the server time has arrived.
        BuyoutManager.fetchServerTime(context, account, ServerTimeCallback(context, account, listener))
    }

    fun setRefreshing(refreshing: Boolean) {
        this.refreshing.set(refreshing)
    }
    
    fun purchase(
        activity: Activity, account: String, product: BuyoutProduct, listener: PairCallback
    ) {
        // Unpacks the product into the text-based overload, sending the price in its toString
        // form.
        purchase(activity, account, product.price.toString(), product.code, product.description, listener)
    }

    // 暴露购买方法
    fun purchase(activity: Activity, account: String, amount: String, productCode: String, describe: String, listener: PairCallback) {
        // A new wrapper is made for each purchase, so the once-only guard covers this call alone.
        val onceListener = OnceListener(listener)
        WechatPayManager.pay(activity, account, amount, productCode, describe, onceListener)
    }

    fun queryProducts(context: Context, account: String, listener: ResultCallback<List<BuyoutProduct>>) {
        BuyoutManager.fetchProductList(context, account, listener)
    }

    // 确保回调只被触发一次
    private class OnceListener(private val listener: PairCallback) : PairCallback {

        /**
         * Guards only onError and onFailureDetail; onComplete and onFailure are passed on every
         * time they are called.
         */
        private val done = AtomicBoolean(false)

        init {
            setRefreshing(true)
        }

        override fun onComplete() {
            listener.onComplete()
        }

        override fun onError(code: Int, errorData: ErrorData) {
            // compareAndSet lets exactly one guarded callback through even across threads; for
            // example, an error followed by a failure detail delivers only the error.
            if (done.compareAndSet(false, true)) {
                setRefreshing(false)
                listener.onError(code, errorData)
            }
        }

        override fun onFailure(preOrderId: String) {
            listener.onFailure(preOrderId)
        }

        override fun onFailureDetail(tradeId: String, reason: String) {
            if (done.compareAndSet(false, true)) {
                setRefreshing(false)
                listener.onFailureDetail(tradeId, reason)
            }
        }
    }

    // 更新购买状态
    class StatusListener : FlagCallback {
        override fun onResult(result: Boolean) {
            // Posts true whether or not a purchase was found, so observers learn only that the
            // check ended, not its result.
            buyoutLiveData.postValue(true)
        }
    }

    // 刷新购买信息
    class ServerTimeCallback(
        private val context: Context, private val account: String, private val listener: BooleanCallback
    ) : ResultCallback<BuyoutServerTimeDTO> {

        override fun onSuccess(data: BuyoutServerTimeDTO) {
            com.cs.bd.commerce.util.LogUtils.d("BuyoutManager", "[刷新购买信息] 刷新成功，$data")
            // The server time is only logged; its success is what allows the purchase record
            // request.
            BuyoutManager.fetchPurchaseInfo(context, account, ResultListener(listener))
        }

        override fun onError(code: Int, errorData: ErrorData) {
            // The caller's listener receives no call on this path.
            com.cs.bd.commerce.util.LogUtils.e("BuyoutManager", "[刷新购买信息] 刷新失败，$errorData")
        }
    }

    // 获取购买状态
    class ResultListener(private val listener: BooleanCallback) : TranOrderCallback {

        /**
         * Delegates to the interface's onResult instead of handling the order here.
         */
        override fun onSuccess(data: BuyoutTranOrder) = onResult(data)

        override fun onOrder(data: BuyoutTranOrder) {
            listener.onTrue()
        }

        override fun onNoOrder() {
            listener.onFalse()
        }

        override fun onError(code: Int, errorData: ErrorData) {
            listener.onError(code, errorData)
        }
    }
}

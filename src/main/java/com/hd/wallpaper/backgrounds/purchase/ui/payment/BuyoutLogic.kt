/*
 * Reacts to each stage of a WeChat-channel buyout purchase by moving the activity's loading
 * indicator and deciding how the screen ends. The base logic delivers each stage to these
 * overrides, and every override calls the base first. The view model is resolved lazily from the
 * activity's ViewModelStore, so it is shared with anything else in that activity that asks for
 * BuyoutViewModel. On success the code shows a toast and finishes as purchased. On failure it maps
 * the error code to a toast and may close the screen.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.payment

import androidx.lifecycle.ViewModelLazy
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.ui.AbsPurchaseActivity
import com.hd.wallpaper.backgrounds.purchase.ui.AbsPurchaseViewModel
import com.hd.wallpaper.backgrounds.purchase.ui.BasePurchaseLogic
import com.hd.wallpaper.backgrounds.purchase.ui.PurchaseView
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.statistic.PayChannel
import com.hd.wallpaper.backgrounds.toast.ToastUtils2

class BuyoutLogic(private val purchaseActivity: AbsPurchaseActivity, purchaseView: PurchaseView) : BasePurchaseLogic(purchaseActivity, purchaseView) {

    /**
     * Uses the activity's store and default factory, so one BuyoutViewModel instance is created on
     * first access and kept across configuration changes.
     */
    private val viewModelLazy = ViewModelLazy(
        BuyoutViewModel::class,
        { purchaseActivity.viewModelStore },
        { purchaseActivity.defaultViewModelProviderFactory }
    )

    private val buyoutViewModel: BuyoutViewModel
        get() = viewModelLazy.value

    /**
     * Returning buyoutViewModel here means the base class's first read creates the view model.
     */
    override val viewModel: AbsPurchaseViewModel
        get() = buyoutViewModel

    override fun getStatusDispatcher(): PayChannel = PayChannel.WECHAT_PAY

    /**
     * The indicator goes on when loading starts and when order checking starts. It goes off once
     * products arrive, the third-party purchase starts, or a result comes in.
     */
    override fun onLoading() {
        super.onLoading()
        purchaseActivity.showLoading(true)
    }

    override fun onGetProductsSuccess(products: List<PurchaseProduct>) {
        super.onGetProductsSuccess(products)
        purchaseActivity.showLoading(false)
    }

    override fun onStart3rdPurchase() {
        super.onStart3rdPurchase()
        purchaseActivity.showLoading(false)
    }

    override fun onStartCheckOrder() {
        super.onStartCheckOrder()
        purchaseActivity.showLoading(true)
    }

    override fun onPurchaseSuccess(tradeId: String, signature: String?) {
        super.onPurchaseSuccess(tradeId, signature)
        purchaseActivity.showLoading(false)
        ToastUtils2.showToast(R.string.purchase_toast_purchase_success)
        // Finishes with 100L here, while the duplicate-purchase branch below passes 0L.
        purchaseView.finishWithPurchased(100L)
    }

    override fun onPurchaseFailed(errorCode: Int, errorData: ErrorData) {
        super.onPurchaseFailed(errorCode, errorData)
        purchaseActivity.showLoading(false)
        // Branches that return skip the auto-close check below. A duplicate purchase finishes as
        // purchased, and the not-installed case leaves the screen open. Codes 11005, 11006 to
        // 11008 and unknown codes fall through to that check.
        when (errorCode) {
            11002 -> {//重复购买
                ToastUtils2.showToast(R.string.purchase_toast_multi_purchase)
                purchaseView.finishWithPurchased(0L)
                return
            }

            11005 -> {//预购参数无效
                ToastUtils2.showToast(R.string.purchase_toast_preorder_invalid)
            }

            11006,
            11007,
            11008 -> {
                ToastUtils2.showToast(R.string.purchase_toast_purchase_failed)
            }


            11009 -> {//未安装微信
                ToastUtils2.showToast(R.string.purchase_toast_wechat_not_installed)
                return
            }
            else -> {
                ToastUtils2.showToast(R.string.purchase_toast_purchase_error)
            }
        }
        // Only fall-through codes reach this point, and the view decides whether the screen
        // closes.
        if (purchaseView.isAutoCloseWhenPurchaseCancel()) {
            purchaseView.finishWithoutPurchased()
        }
    }
}

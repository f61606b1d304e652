/*
 * Drives the Alipay subscription screen by binding to a SubscribeViewModel held in the activity's
 * ViewModelStore and reacting to the purchase callbacks the base logic delivers, switching the
 * activity's loading indicator on and off around them. A successful purchase either finishes the
 * view at once or, when phone upload is enabled, waits on SubscribeLogic2's purchase-status
 * LiveData for a parsed subscription order and then shows the phone dialog, which finishes the
 * view when it completes. A failed purchase maps its error code to a toast, and depending on the
 * code may finish the view or let it close automatically.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.payment

import androidx.lifecycle.ViewModelLazy
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeLogic2
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubTranOrder
import com.hd.wallpaper.backgrounds.purchase.ui.AbsPurchaseActivity
import com.hd.wallpaper.backgrounds.purchase.ui.AbsPurchaseViewModel
import com.hd.wallpaper.backgrounds.purchase.ui.BasePurchaseLogic
import com.hd.wallpaper.backgrounds.purchase.ui.PurchaseView
import com.hd.wallpaper.backgrounds.purchase.ui.UserPhoneDialog
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.statistic.PayChannel
import com.hd.wallpaper.backgrounds.toast.ToastUtils2

class SubscribeLogic(baseActivity: AbsPurchaseActivity, purchaseView: PurchaseView) :
    BasePurchaseLogic(baseActivity, purchaseView) {

    private val activity = baseActivity
    /**
     * Scoped to the activity's ViewModelStore, so the same SubscribeViewModel is returned across
     * configuration changes; it is created on the first read of subscribeViewModel, which is also
     * what viewModel returns to the base logic.
     */
    private val viewModelLazy: Lazy<SubscribeViewModel> = ViewModelLazy(
        SubscribeViewModel::class,
        { baseActivity.viewModelStore },
        { baseActivity.defaultViewModelProviderFactory }
    )
    private val subscribeViewModel: SubscribeViewModel
        get() = viewModelLazy.value


    override val viewModel: AbsPurchaseViewModel
        get() = subscribeViewModel

    /**
     * Every purchase handled through this logic is reported under the Alipay channel, whatever
     * product is bought.
     */
    override fun getStatusDispatcher(): PayChannel {
        return PayChannel.ALI_PAY
    }

    override fun onLoading() {
        super.onLoading()
        activity.showLoading(true)
    }

    override fun onGetProductsSuccess(products: List<PurchaseProduct>) {
        super.onGetProductsSuccess(products)
        activity.showLoading(false)
    }

    override fun onPurchaseSuccess(tradeId: String, extra: String?) {
        super.onPurchaseSuccess(tradeId, extra)
        ToastUtils2.showToast(R.string.purchase_toast_purchase_success)
        // The observer is tied to the activity lifecycle and may fire several times; only when the
        // status is true and a subscription order parses does it remove the activity's observers,
        // so the dialog is shown once. Until that happens the loading indicator stays visible.
        if (purchaseView.isEnableUploadPhoneNumber()) {
            // 启动手机号上传
            SubscribeLogic2.purchaseStatusLiveData().observe(activity) { isPurchase ->
                if (isPurchase) {
                    SubscribeLogic2.currentPurchasedProduct()?.let { purchasedProduct ->
                        purchasedProduct.parseSubOrder()?.let { subOrder ->
                            // 展示手机上传弹窗
                            SubscribeLogic2.purchaseStatusLiveData()
                                .removeObservers(activity)

                            activity.showLoading(false)
                            showUploadPhoneDialog(subOrder)
                        }
                    }
                }
            }
        } else {
            activity.showLoading(false)
            // finishWithPurchased receives 100L on this path, while the duplicate-purchase branch
            // passes 0L and the dialog path relies on the parameter's default.
            purchaseView.finishWithPurchased(100L)
        }
    }

    override fun onPurchaseFailed(code: Int, errorData: ErrorData) {
        super.onPurchaseFailed(code, errorData)
        activity.showLoading(false)

        // Two codes return early: 21003 finishes the view as already purchased and 21009 only
        // shows its toast, so neither reaches the auto-close check below. Every other code,
        // including unlisted ones, falls through to it.
        when (code) {
            21008 -> {
                // 购买失败，友好提示
                ToastUtils2.showToast(R.string.purchase_toast_purchase_failed)
            }

            21003 -> {
                // 重复购买
                ToastUtils2.showToast(R.string.purchase_toast_multi_purchase)
                purchaseView.finishWithPurchased(0L)
                return
            }

            21004 -> {
                // 预订单无法使用
                ToastUtils2.showToast(R.string.purchase_toast_preorder_invalid)
            }

            21009 -> {
                ToastUtils2.showToast(R.string.purchase_toast_alipay_app_not_install)
                // 支付宝app未安装
                return
            }

            else -> {
                ToastUtils2.showToast(R.string.purchase_toast_purchase_error)
            }
        }

        if (purchaseView.isAutoCloseWhenPurchaseCancel()) {
            purchaseView.finishWithoutPurchased()
        }
    }

    /**
     * 弹窗
     */
    private fun showUploadPhoneDialog(subOrder: SubTranOrder) {
        val phoneDialog = UserPhoneDialog(activity)
        // The completion lambda finishes the view with finishWithPurchased's default argument, and
        // only runs when the dialog invokes it.
        phoneDialog.showDialog(activity, subOrder) {
            purchaseView.finishWithPurchased()
        }
    }
}

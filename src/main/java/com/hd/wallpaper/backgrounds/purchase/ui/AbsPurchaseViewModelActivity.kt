/*
 * Purchase activity that runs its whole flow through a logic object the subclass supplies. On
 * creation it resets the view model's state and then starts observing it. Observation stops on
 * destroy, and also as soon as a retention dialog is shown, so the activity stops reacting to
 * purchase states while the dialog runs. Retention style "1" is the only id that produces a
 * dialog.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import android.os.Bundle
import com.hd.wallpaper.backgrounds.purchase.ui.core.ProductMapper
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.dialog.PurchaseRetainStyle1Dialog

/**
 * 通用购买页面
 * 此页面实现了对 viewModelLogic 的使用
 * 注意一定要在子类中完成对 viewModelLogic 的创建
 */
abstract class AbsPurchaseViewModelActivity : AbsPurchaseRetainActivity() {

    /**
     * 逻辑处理实现类(ViewModel)
     */
    abstract val viewModelLogic: AbsPurchaseViewModelLogic

    // region 产品过滤器

    /**
     * product filter
     */
    open val productFilter: ProductMapper?
        get() = null

    // endregion

    // region 购买

    open fun getProductList(timeout: Long? = 30000L) {
        // The default timeout is 30000 ms, and an explicit null is passed through unchanged.
        viewModelLogic.getProductList(timeout, productFilter)
    }

    open fun startPurchase(product: PurchaseProduct) {
        viewModelLogic.startPurchase(product)
    }

    // endregion

    // region activity生命周期

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Resetting before observing matters because LiveData delivers its current value to a new
        // observer, so the first update seen is InitState rather than a stale result.
        viewModelLogic.resetState()
        viewModelLogic.observeState()
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModelLogic.stopObserving()
    }

    // endregion

    // region 弹窗逻辑

    override fun createRetainDialog(retainStyleId: String): AbsPurchaseRetainDialog? {
        // Any id other than "1" returns null.
        return when (retainStyleId) {
            "1" -> PurchaseRetainStyle1Dialog(this)
            else -> null
        }
    }

    override fun onRetainDialogShown() {
        viewModelLogic.stopObserving()
    }

    // endregion

}

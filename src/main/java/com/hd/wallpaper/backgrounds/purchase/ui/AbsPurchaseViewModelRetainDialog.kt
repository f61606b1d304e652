/*
 * Retention dialog counterpart of the view-model activity: it uses a logic object supplied by the
 * subclass, resets and starts observing state when the popup is created, and stops observing when
 * the popup is destroyed.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import com.hd.wallpaper.backgrounds.purchase.ui.core.ProductMapper
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct

/**
 * 通用弹框
 * 此弹框实现了对 viewModelLogic 的使用
 * 注意一定要在子类中完成对 viewModelLogic 的创建
 */
abstract class AbsPurchaseViewModelRetainDialog(purchaseActivity: AbsPurchaseActivity) : AbsPurchaseRetainDialog(purchaseActivity) {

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
        // The default timeout is 30000 ms.
        viewModelLogic.getProductList(timeout, productFilter)
    }

    open fun startPurchase(product: PurchaseProduct) {
        viewModelLogic.startPurchase(product)
    }

    // endregion

    // region 弹框生命周期

    override fun onCreate() {
        super.onCreate()

        // Reset comes before observe so the first state delivered is InitState.
        viewModelLogic.resetState()
        viewModelLogic.observeState()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The observer is tied to the host activity's lifecycle, so without this the closed dialog
        // would keep receiving states until the activity is destroyed.
        viewModelLogic.stopObserving()
    }

    // endregion

}

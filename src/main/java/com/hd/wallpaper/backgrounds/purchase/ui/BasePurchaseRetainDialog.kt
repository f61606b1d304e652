/*
 * Retention-dialog version of BasePurchaseActivity. An argsRetainPaymentType of "1" builds
 * BuyoutLogic, and any other value builds SubscribeLogic. The owning activity is the host and this
 * dialog is the view. The logic is built lazily once, and AbProductFilter gets true as its third
 * argument.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import com.hd.wallpaper.backgrounds.purchase.ui.core.ProductMapper
import com.hd.wallpaper.backgrounds.purchase.ui.payment.BuyoutLogic
import com.hd.wallpaper.backgrounds.purchase.ui.payment.SubscribeLogic

abstract class BasePurchaseRetainDialog(purchaseActivity: AbsPurchaseActivity) : AbsPurchaseViewModelRetainDialog(purchaseActivity) {

    val coreLogic: AbsPurchaseViewModelStatisticLogic by lazy {
        when (argsRetainPaymentType) {
            "1" -> BuyoutLogic(purchaseActivity, this)
            else -> SubscribeLogic(purchaseActivity, this)
        }
    }

    override val viewModelLogic: AbsPurchaseViewModelLogic
        get() = coreLogic

    override val productFilter: ProductMapper?
        get() = AbProductFilter(argsSceneID, argsRetainPaymentType, true)

}

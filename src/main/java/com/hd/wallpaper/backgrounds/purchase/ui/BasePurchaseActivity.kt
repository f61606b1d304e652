/*
 * Activity base that chooses its purchase logic from paymentType: "1" builds BuyoutLogic, and any
 * other value builds SubscribeLogic. The activity passes itself as both host and view. The logic
 * is created lazily once and exposed as viewModelLogic. Products pass through AbProductFilter with
 * false as the retain flag.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import com.hd.wallpaper.backgrounds.purchase.ui.core.ProductMapper
import com.hd.wallpaper.backgrounds.purchase.ui.payment.BuyoutLogic
import com.hd.wallpaper.backgrounds.purchase.ui.payment.SubscribeLogic

abstract class BasePurchaseActivity : AbsPurchaseViewModelActivity() {

    protected val coreLogic: BasePurchaseLogic by lazy {
        when (paymentType) {
            "1" -> BuyoutLogic(this, this)
            else -> SubscribeLogic(this, this)
        }
    }

    override val viewModelLogic: AbsPurchaseViewModelLogic
        get() = coreLogic

    override val productFilter: ProductMapper?
        get() = AbProductFilter(sceneId, paymentType, false)

    /**
     * 留存弹窗下采买，结束后不展示电话绑定
     */
    override fun isEnableUploadPhoneNumber(): Boolean {
        // 买断，结束后不展示电话绑定
        if (retainPaymentType == "1") {
            // With retainPaymentType "1", the phone number upload is skipped.
            return false
        }
        return super.isEnableUploadPhoneNumber()
    }

}

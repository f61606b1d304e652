/*
 * Adapts a subscription record to PurchaseProduct. The product id becomes the title and the price
 * is scaled by 100. sub_period codes 0 to 3 map to Week, Month, Season and Year, always with a
 * count of 1. Trial and discount values come from the record's optional discount fields.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.payment

import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubProduct
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct

class SubscriptionPurchaseProduct(product: SubProduct):
    PurchaseProduct(product) {

    private val subProduct: SubProduct = product

    override fun getTitle(): String {
        return subProduct.product_id
    }

    override fun getPrice(): Double {
        // Example: a price of 12.5 is returned as 1250.0, whereas BuyoutPurchaseProduct returns
        // its price unscaled.
        return subProduct.price.times(100)
    }

    override fun getPeriodUnit(): PeriodUnit {
        return when(subProduct.sub_period){
            0 -> {
                PeriodUnit.Week
            }
            1 -> {
                PeriodUnit.Month
            }
            2 -> {
                PeriodUnit.Season
            }
            3 -> {
                PeriodUnit.Year
            }
            else -> {
                PeriodUnit.None
            }

        }
    }

    override fun getPeriodCount(): Int {
        return 1
    }

    override fun getTrialPeriodUnit(): PeriodUnit {
        // Only codes 0 and 1 give a trial unit; any other value gives None.
        return when(subProduct.trial_period_type){
            0 -> {
                PeriodUnit.Hour
            }
            1 -> {
                PeriodUnit.Day
            }
            else -> {
                PeriodUnit.None
            }

        }
    }

    override fun getTrialCount(): Int {
        // A missing discount period gives 0, just as a missing discount price gives 0.0 in
        // getDiscount.
        return subProduct.sub_discount_period?.toInt() ?: 0
    }

    override fun isFree(): Boolean {
        return subProduct.sub_discount_type == 1
    }

    override fun getDiscount(): Double {
        return subProduct.sub_discount_price?.toDouble() ?: .0
    }

}

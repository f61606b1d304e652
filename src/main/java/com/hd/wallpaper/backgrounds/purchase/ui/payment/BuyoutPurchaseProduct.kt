/*
 * Adapts a one-off purchase record to PurchaseProduct: its code becomes the title and its price is
 * returned unscaled as a double. Its numeric duration fields become a period unit and a count.
 * getPeriodUnit and getPeriodCount must agree: when unit code 7 holds one of the listed spans, the
 * unit absorbs it and the count is 1. In every other case the raw duration is the count. Trial,
 * discount and free flag are fixed at None, 0, 0.0 and false.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.payment

import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutProduct
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct

class BuyoutPurchaseProduct(product: BuyoutProduct) :
    PurchaseProduct(product) {

    private val buyoutProduct: BuyoutProduct = product

    override fun getTitle(): String {
        return buyoutProduct.code
    }

    override fun getPrice(): Double {
        return buyoutProduct.price.toDouble()
    }

    override fun getPeriodUnit(): PeriodUnit {
        // Codes other than 3, 4, 5 and 7 give None, while getPeriodCount still returns the raw
        // duration for them.
        return when (buyoutProduct.duration_time_unit) {
            3 -> {
                PeriodUnit.Second
            }
            4 -> {
                PeriodUnit.Min
            }
            5 -> {
                PeriodUnit.Hour
            }
            7 -> {
                when (buyoutProduct.duration) {
                    7 -> {
                        PeriodUnit.Week
                    }
                    31 -> {
                        PeriodUnit.Month
                    }
                    90 -> {
                        PeriodUnit.Season
                    }
                    365 -> {
                        PeriodUnit.Year
                    }
                    36500 -> {
                        PeriodUnit.Forever
                    }
                    else -> {
                        PeriodUnit.Day
                    }
                }
            }
            else -> {
                PeriodUnit.None
            }
        }
    }

    override fun getPeriodCount(): Int {
        // Example: unit 7 with duration 31 gives Month and 1. Unit 7 with duration 30 gives Day
        // and 30. Unit 5 with duration 2 gives Hour and 2.
        return if (buyoutProduct.duration_time_unit == 7) {
            when (buyoutProduct.duration) {
                7, 31, 90,
                365, 36500 -> {
                    1
                }

                else -> {
                    buyoutProduct.duration
                }
            }
        } else {
            buyoutProduct.duration
        }
    }

    override fun getTrialPeriodUnit(): PeriodUnit {
        return PeriodUnit.None
    }

    override fun getTrialCount(): Int {
        return 0
    }

    override fun getDiscount(): Double {
        return .0
    }

    override fun isFree(): Boolean {
        return false
    }

}

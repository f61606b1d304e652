/*
 * Describes one subscription product, with Double prices and a currency code. Discount period,
 * discount price, currency symbol and remark are nullable, so callers must handle products that
 * lack them.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe

data class SubProduct(
        val product_id: String,
        val product_name: String,
        val price: Double,
        val original_price: Double,
        val sub_period: Int,
        val sub_discount_type: Int,
        val trial_period_type: Int,
        val sub_discount_period: Int?,
        val sub_discount_price: Double?,
        val description: String,
        val currency_code: String,
        val currency_symbol: String?,
        val remark: String?
)

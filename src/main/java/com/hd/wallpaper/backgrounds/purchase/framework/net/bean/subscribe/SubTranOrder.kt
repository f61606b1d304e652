/*
 * Holds one subscription transaction: ids, product, prices and currency as strings, period, pay
 * and expiry times, and auto-renew status.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe

/**
 * As a data class, equality compares all twelve fields by value.
 */
data class SubTranOrder(
    val tran_id: String,
    val cur_tran_id: String,
    val partner_tran_id: String,
    //产品id
    val product_id: String,
    // 订阅周期商品续费价格
    val renewal_price: String,
    // 订阅周期
    val sub_period: Int,
    // 支付时间
    val pay_date: Long,
    // 订阅过期时间
    val expires_date: Long,
    // 原始支付时间戳
    val original_pay_date: Long,
    // 价格
    val price : String,
    // 货币代码
    val currency_code :String,
    // 自动续费状态
    val auto_renew : Int
)

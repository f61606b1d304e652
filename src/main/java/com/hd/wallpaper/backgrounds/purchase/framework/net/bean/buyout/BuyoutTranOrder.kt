package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout

import androidx.annotation.Keep

/**
 * Only the last four fields are nullable; Kotlin treats the rest as always present.
 */
@Keep
data class BuyoutTranOrder(
    val tran_id: String,//流水号
    val tran_type: Int,//交易类型
    val pay_provider: Int,//支付服务商
    val price: Long,//金额
    val product_code: String,//产品code
    val body: String,//商品描述
    val detail: String,//商品详情
    val attach_info: String,//附加信息
    val tran_end: String,//过期时间
    val tran_state: Int,//交易状态
    val out_tran_id: String?,//第三方交易流水号
    val provider_tran_id: String?,//支付服务商交易流水号
    val result_desc: String?,//支付结果描述
    val expiration_time: Long?, //订阅过期时间
) {
}

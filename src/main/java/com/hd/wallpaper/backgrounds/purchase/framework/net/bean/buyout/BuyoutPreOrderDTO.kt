/*
 * Pre-order response with the order id, the provider transaction number and optional WeChat launch
 * parameters.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout

import androidx.annotation.Keep

@Keep
data class BuyoutPreOrderDTO(
    val tran_id: String, //订单id
    val provider_tran_id: String, //支付服务商交易流水号
    val provider_wechat: ProviderWechat?, //唤端微信支付参数
) {

}

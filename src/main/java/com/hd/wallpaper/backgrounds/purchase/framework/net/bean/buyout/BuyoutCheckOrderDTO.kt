/*
 * Response of a buyout order check, holding only whether payment succeeded.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout

import androidx.annotation.Keep

@Keep
data class BuyoutCheckOrderDTO(
    val pay_success: Boolean, //支付是否成功
)

/*
 * Response carrying the server's current timestamp as a Long.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout

import androidx.annotation.Keep

@Keep
data class BuyoutServerTimeDTO(
    val timestamp: Long,//当前服务器时间戳
) {

}

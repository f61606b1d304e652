/*
 * Holds one page of buyout transaction orders together with the cursor string returned for paging.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout

data class BuyoutTranOrderDTO(
    val cursor: String,
    val content: List<BuyoutTranOrder>
)

package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout

import androidx.annotation.Keep

/**
 * Prices are Long amounts, and duration is counted in duration_time_unit.
 */
@Keep
data class BuyoutProduct(
    val code: String, //商品code
    val name: String, //商品名
    val price: Long, //折扣价格
    val description: String, //商品描述
    val origin_price: Long, //原价
    val extra_info: String, //扩展属性
    val duration: Int, //时长
    val duration_time_unit: Int, //时长单位
)

/*
 * Maps a purchase product list to another; lambdas can implement it.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.core

fun interface ProductMapper {
    /**
     * 转换内购产品列表
     */
    fun convert(
        products: List<PurchaseProduct>,
    ): List<PurchaseProduct>
}

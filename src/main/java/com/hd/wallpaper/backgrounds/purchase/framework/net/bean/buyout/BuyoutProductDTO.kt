/*
 * Wraps the buyout product list and overrides equality, hashing and printing, so the array is
 * compared and shown by content rather than by reference.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout

import androidx.annotation.Keep

@Keep
data class BuyoutProductDTO(val goods_list: Array<BuyoutProduct>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BuyoutProductDTO

        // contentEquals compares the elements in order, using each BuyoutProduct's data-class
        // equals.
        if (!goods_list.contentEquals(other.goods_list)) return false

        return true
    }

    override fun hashCode(): Int {
        return goods_list.contentHashCode()
    }

    override fun toString(): String {
        return "BuyoutProductDTO(goods_list=${goods_list.contentToString()})"
    }
}

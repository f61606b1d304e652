/*
 * Wraps an array of subscription orders; equals and hashCode both work on the array's elements, so
 * wrappers that are equal also hash alike.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe

data class SubTranOrderDTO(
    val sub_tran_list: Array<SubTranOrder>
) {
    // Compare the order array by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SubTranOrderDTO

        // contentEquals also requires the same length and the same element order.
        if (!sub_tran_list.contentEquals(other.sub_tran_list)) return false

        return true
    }

    override fun hashCode(): Int {
        return sub_tran_list.contentHashCode()
    }
}

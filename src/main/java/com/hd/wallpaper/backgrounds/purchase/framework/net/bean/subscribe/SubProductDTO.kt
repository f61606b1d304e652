/*
 * Wraps the product array and overrides equals and hashCode to use array contents, because data
 * classes compare arrays by reference.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe

data class SubProductDTO(
        val product_list: Array<SubProduct>
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects null and other types before the cast.
        if (javaClass != other?.javaClass) return false

        other as SubProductDTO

        if (!product_list.contentEquals(other.product_list)) return false

        return true
    }

    override fun hashCode(): Int {
        // Matches equals, so equal instances produce equal hashes.
        return product_list.contentHashCode()
    }
}

/*
 * Order kinds, each with the code text written into payment records.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.statistic

enum class OrderType(
    val typeStr: String,
) {
    BUYOUT("1"),
    SUBSCRIBE("2");
}

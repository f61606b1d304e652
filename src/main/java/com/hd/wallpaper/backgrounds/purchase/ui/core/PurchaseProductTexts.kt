package com.hd.wallpaper.backgrounds.purchase.ui.core

import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct.PeriodUnit
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Prices of PurchaseProduct are in cents; the texts show yuan.
 */
private fun Double.centsToYuan(): String =
    BigDecimal.valueOf(this).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

private fun PeriodUnit.text(): String = when (this) {
    PeriodUnit.None -> ""
    PeriodUnit.Second -> "秒"
    PeriodUnit.Min -> "分钟"
    PeriodUnit.Hour -> "小时"
    PeriodUnit.Day -> "天"
    PeriodUnit.Week -> "周"
    PeriodUnit.Month -> "月"
    PeriodUnit.Season -> "季"
    PeriodUnit.Year -> "年"
    PeriodUnit.Forever -> "永久"
}

/** The price with the currency sign, e.g. ¥6.99. */
fun PurchaseProduct.priceText(): String = "¥" + getPrice().centsToYuan()

/** The name of the period unit, e.g. 周. */
fun PurchaseProduct.periodText(): String = getPeriodUnit().text()

/** The name of the trial period unit, e.g. 天. */
fun PurchaseProduct.trialPeriodText(): String = getTrialPeriodUnit().text()

fun PurchaseProduct.isTrial(): Boolean = getTrialCount() > 0

val PurchaseProduct.originalPrice: String
    get() = getPrice().centsToYuan()

val PurchaseProduct.discountedPrice: String
    get() = BigDecimal.valueOf(getDiscount()).stripTrailingZeros().toPlainString()

/** The period, e.g. 周 or 3天. */
val PurchaseProduct.periodDescription: String
    get() = if (getPeriodCount() > 1) "${getPeriodCount()}${periodText()}" else periodText()

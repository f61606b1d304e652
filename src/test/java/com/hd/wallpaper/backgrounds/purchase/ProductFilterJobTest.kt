/*
 * Builds buyout and subscription products directly, then checks which ones AbProductFilter keeps
 * and how each maps to period unit and count, price text and trial fields. buyout uses unit
 * argument 7 unless another is given. sub marks a trial by a non-null trialDays, passing 1 and 0.0
 * where it is given and 0 and null where it is not.
 */
package com.hd.wallpaper.backgrounds.purchase

import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutProduct
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubProduct
import com.hd.wallpaper.backgrounds.purchase.ui.AbProductFilter
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct.PeriodUnit
import com.hd.wallpaper.backgrounds.purchase.ui.core.isTrial
import com.hd.wallpaper.backgrounds.purchase.ui.core.periodText
import com.hd.wallpaper.backgrounds.purchase.ui.core.priceText
import com.hd.wallpaper.backgrounds.purchase.ui.core.trialPeriodText
import com.hd.wallpaper.backgrounds.purchase.ui.payment.BuyoutPurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.payment.SubscriptionPurchaseProduct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The product filter and the buyout and subscription product mapping (period, unit, price
 * in cents for both: raw for buyouts, yuan times 100 for subscriptions).
 */
@RunWith(RobolectricTestRunner::class)
class ProductFilterJobTest {

    /**
     * The price goes in as both price arguments. With the default unit 7, the duration decides the
     * unit: 365 gives Year with count 1, 36500 gives Forever, and 14 gives Day with count 14.
     */
    private fun buyout(code: String, price: Long, duration: Int, unit: Int = 7) =
        BuyoutPurchaseProduct(BuyoutProduct(code, code, price, "", price, "", duration, unit))

    private fun sub(id: String, price: Double, period: Int, trialDays: Int?) =
        SubscriptionPurchaseProduct(SubProduct(id, id, price, price, period, if (trialDays != null) 1 else 0, 1,
            trialDays, if (trialDays != null) 0.0 else null, "", "CNY", "¥", null))

    @Test
    fun filterAndMapping() {
        val month = buyout("m", 1800, 31)
        val year = buyout("y", 9800, 365)
        val forever = buyout("f", 16800, 36500)
        val twoWeeks = buyout("d", 990, 14)
        // Filter ("1", "1", false) keeps only the forever buyout out of four. Given only month and
        // year, it keeps the year one.
        assertEquals(listOf(forever), AbProductFilter("1", "1", false).convert(listOf(month, year, forever, twoWeeks)))
        assertEquals(listOf(year), AbProductFilter("1", "1", false).convert(listOf(month, year)))

        assertEquals(PeriodUnit.Year, year.getPeriodUnit())
        assertEquals(1, year.getPeriodCount())
        assertEquals(PeriodUnit.Forever, forever.getPeriodUnit())
        assertEquals(PeriodUnit.Day, twoWeeks.getPeriodUnit())
        assertEquals(14, twoWeeks.getPeriodCount())
        // Unit 5 with duration 5 maps to Hour.
        assertEquals(PeriodUnit.Hour, buyout("h", 100, 5, 5).getPeriodUnit())
        // Buyout prices are in cents: 9800 shows as ¥98 and 990 as ¥9.9, with trailing zeros
        // dropped.
        assertEquals("¥98", year.priceText())
        assertEquals("¥9.9", twoWeeks.priceText())
        assertFalse(year.isTrial())

        val weekly = sub("com.alipay.week.1trial.sign6.99", 6.99, 0, 3)
        val monthly = sub("com.alipay.month.sign19.9", 19.9, 1, null)
        // Filter ("1", "2", false) keeps only the trial weekly subscription. With true as the
        // third argument, even the lone monthly one is dropped, leaving an empty list.
        assertEquals(listOf(weekly), AbProductFilter("1", "2", false).convert(listOf(monthly, weekly)))
        assertEquals(emptyList<Any>(), AbProductFilter("1", "2", true).convert(listOf(monthly)))

        // The subscription price 6.99 is stored times 100, giving 699.0.
        assertEquals(699.0, weekly.getPrice(), 0.001)
        assertEquals("¥6.99", weekly.priceText())
        assertEquals("周", weekly.periodText())
        assertTrue(weekly.isTrial())
        // isFree holds for the trial product, whose trial price was passed as 0.0.
        assertTrue(weekly.isFree())
        // trialDays 3 becomes a trial count of 3, paired with the day unit text below.
        assertEquals(3, weekly.getTrialCount())
        assertEquals("天", weekly.trialPeriodText())
        assertEquals("¥19.9", monthly.priceText())
        assertEquals("月", monthly.periodText())
        assertFalse(monthly.isTrial())
    }
}

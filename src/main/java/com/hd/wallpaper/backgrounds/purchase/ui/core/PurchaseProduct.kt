/*
 * Wraps an underlying product object behind a neutral view of title, price, period, trial and
 * discount. Every getter here returns a default value such as zero, false or PeriodUnit.None, so
 * subclasses override them to read real values from the wrapped source. getSource hands that
 * source back cast to whatever type the caller asks for.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.core

open class PurchaseProduct(private val source: Any) {

    /**
     * 内购产品名
     */
    open fun getTitle(): String {
        return ""
    }

    /**
     * 内购产品价格
     */
    open fun getPrice(): Double {
        return 0.0
    }

    /**
     * 内购时长 例: 3
     */
    open fun getPeriodCount(): Int {
        return 0
    }

    /**
     * 内购周期 例: Month
     */
    open fun getPeriodUnit(): PeriodUnit {
        return PeriodUnit.None
    }

    /**
     * 是否免费产品
     */
    open fun isFree(): Boolean {
        return false
    }

    /**
     * 内购折扣
     */
    open fun getDiscount(): Double {
        return 0.0
    }

    /**
     * 试用次数
     */
    open fun getTrialCount(): Int {
        return 0
    }

    /**
     * 试用周期
     */
    open fun getTrialPeriodUnit(): PeriodUnit {
        return PeriodUnit.None
    }

    /**
     * 返回原始产品对象
     */
    fun <T> getSource(): T? {
        return try {
            // Because T is erased, this cast does no runtime check, so a mismatched type shows up
            // as a ClassCastException where the caller uses the value.
            source as? T
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Serves both subscription periods and trial periods; None is what the base getters report.
     */
    enum class PeriodUnit {
        None, Second, Min, Hour, Day, Week, Month, Season, Year, Forever
    }
}

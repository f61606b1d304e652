/*
 * Source-retained annotation whose companion constants are integer time-unit codes: second 3,
 * minute 4, hour 5, day 7.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout

@Retention(AnnotationRetention.SOURCE)
annotation class DurationTimeUnit {

    companion object {
        /** 秒 */
        const val Second = 3
        /** 分 */
        const val Minute = 4
        /** 时 */
        const val Hour = 5
        /** 天 */
        const val Day = 7
    }
}

/*
 * Source-retained annotation for trial-length unit codes, with the same values: second 3, minute
 * 4, hour 5, day 7.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout

@Retention(AnnotationRetention.SOURCE)
annotation class TrialDurationUnit {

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

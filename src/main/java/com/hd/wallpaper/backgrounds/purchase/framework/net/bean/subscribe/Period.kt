/*
 * Source-retained annotation giving subscription period codes that run in order from week 0 to
 * year 3.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe

@Retention(AnnotationRetention.SOURCE)
annotation class Period {

    companion object {

        /** 周 */
        const val Week = 0
        /** 月 */
        const val Month = 1
        /** 季 */
        const val Season = 2
        /** 年 */
        const val Year = 3

    }
}

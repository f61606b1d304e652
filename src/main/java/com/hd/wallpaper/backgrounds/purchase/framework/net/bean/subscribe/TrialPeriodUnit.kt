/*
 * Source-retained annotation holding the Int trial-period unit codes, Hour and Day.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe

@Retention(AnnotationRetention.SOURCE)
annotation class TrialPeriodUnit {
    companion object {
        const val Hour = 0

        const val Day = 1
    }
}

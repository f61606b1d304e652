/*
 * Supplies scene, style, cold-start and account values that StatisticReporter reads on each
 * report.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.statistic

import com.hd.wallpaper.backgrounds.purchase.ui.core.AccountProvider

interface StatisticStore : AccountProvider {
    fun getStatisticSceneID(): String
    fun getStatisticStyleId(): String
    fun isColdStart(): Boolean
}

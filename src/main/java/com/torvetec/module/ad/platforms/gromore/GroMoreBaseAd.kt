/*
 * Gives GroMore ad objects a log tag made from the ad type name passed to the constructor and
 * slotId from BaseAdPlatform.
 */
package com.torvetec.module.ad.platforms.gromore

import android.app.Activity
import com.torvetec.module.ad.platforms.core.BaseAdPlatform

abstract class GroMoreBaseAd(
    activity: Activity,
    adVirtualId: Int,
    adRealId: String,
    private val adTypeName: String,
) : BaseAdPlatform(activity, adVirtualId, adRealId) {
    override fun buildLogTag(): String = "GmAd_${adTypeName}_$[${slotId}]"
}

package com.torvetec.module.ad.ids

/**
 * App ids of the two ad platforms: GroMore's app id and TopOn's app id and key.
 */
object AdUnitIds {
    private const val GROMORE_APP_ID = "gromore_app_id"
    private const val TOPON_APP_ID = "topon_app_id"
    private const val TOPON_APP_KEY = "topon_app_key"

    val adIds: Pair<String, String> = TOPON_APP_ID to TOPON_APP_KEY

    fun getAdUnitId(): String = GROMORE_APP_ID
}

package com.hd.wallpaper.backgrounds.purchase.config

import android.content.Context
import org.json.JSONObject

/**
 * The buyout server. It shares the host setting with ApiConfig and has its own keys; its DES key
 * is Base64 text.
 */
object PlaceholderApiConfig {

    fun getBaseUrl(): String = ApiConfig.getBaseUrl()

    fun getAppName(): String = ApiConfig.getAppName()

    fun getSecretKey(): String = "hdwallpaper.buyout.signature"

    fun getSignKey(): String = "aGR3cGJ1eTg="

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun buildUrl(path: String): String = getBaseUrl() + path

    fun buildCommonParams(context: Context?): JSONObject = ApiConfig.buildCommonParams(context)
}

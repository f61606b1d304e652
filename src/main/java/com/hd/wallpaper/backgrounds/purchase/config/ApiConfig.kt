package com.hd.wallpaper.backgrounds.purchase.config

import android.content.Context
import com.torvetec.module.common.base.model.remote.net.DeviceParams
import com.torvetec.module.common.base.model.remote.net.ServerHosts
import org.json.JSONObject

/**
 * The subscription server: host, api key, signature key and DES key. The system property
 * "purchase.host" overrides the host.
 */
object ApiConfig {

    fun getBaseUrl(): String = System.getProperty("purchase.host") ?: ServerHosts.cloudHost

    fun getAppName(): String = "hdwallpaper"

    fun getSecretKey(): String = "hdwallpaper.subscribe.signature"

    /**
     * Used as raw bytes; DES takes the first 8.
     */
    fun getSignKey(): String = "hdwpsub8"

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * A function code such as ISO1980002 becomes its own path on the host.
     */
    fun buildUrl(code: String): String = getBaseUrl() + "/api/v1/" + code

    fun buildCommonParams(context: Context?): JSONObject = JSONObject(DeviceParams.buildDeviceParams(context) ?: emptyMap<String, Any>())
}

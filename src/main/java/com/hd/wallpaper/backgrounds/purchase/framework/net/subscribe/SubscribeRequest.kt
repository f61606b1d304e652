/*
 * Builds a POST to a subscription-center endpoint. Before handing off to the base request, enqueue
 * appends api_key and timestamp query parameters, sets the account and crypto headers, adds device
 * parameters to the JSON body and may enable caching. createClient adds a 30-second call timeout
 * and the signature and encryption interceptors to the base client.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.subscribe

import android.content.Context
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor
import com.hd.wallpaper.backgrounds.purchase.config.ApiConfig
import com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit.BaseRequest
import com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit.PurchaseRequest
import com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit.interceptor.EncryptInterceptor
import com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit.interceptor.XSignatureInterceptor
import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class SubscribeRequest(
    private val sourceUrl: String,
    private val account: String,
    private val payload: JSONObject? = null,
    private val useCache: Boolean = false
) : PurchaseRequest(sourceUrl, BaseRequest.Method.post) {

    companion object {
        private const val TimeoutSeconds = 30L // second

        private val ApiKey = ApiConfig.getAppName()
        private val ApiSecret = ApiConfig.getSecretKey()
        private val ApiDesKey = ApiConfig.getSignKey()

    }

    override fun enqueue(context: Context?) {

        val apiKey = ApiKey
        val timestamp = ApiConfig.currentTimeMillis().toString()
        // For example, "/v1/order?x=1" gets "&api_key=…" and "/v1/order" gets "?api_key=…". mUrl
        // is rebuilt from sourceUrl on each call, so parameters do not pile up.
        val urlLinkSymbol = if (sourceUrl.contains("?")) "&" else "?"
        mUrl = sourceUrl + urlLinkSymbol + "api_key=" + apiKey + "&timestamp=" + timestamp

        addHeader("X-Crypto", "des")
        addHeader("X-Account-Id", account)

        // A supplied payload object is changed in place: put adds or overwrites its "device" key.
        val body = payload ?: JSONObject()
        body.put("device", ApiConfig.buildCommonParams((context)))
        setRequestBody(
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                body.toString()
            )
        )

        // Passes sourceUrl, not the timestamped mUrl, along with a 1800-second (30-minute) max
        // age.
        if (useCache) {
            setRequestCache(BaseRequest.RequestCache(
                CustomCacheInterceptor.CacheType.cache_after_net_fail,
                CacheControl.Builder().maxAge(1800, TimeUnit.SECONDS).build(),
                sourceUrl
            ))
        }

        // Runs after the URL, headers, body and cache settings are in place, since the base
        // request sends them.
        super.enqueue(context)
    }

    override fun createClient(context: Context?): OkHttpClient {
        return super.createClient(context)
            .newBuilder()
            .callTimeout(TimeoutSeconds, TimeUnit.SECONDS)
            .addInterceptor(XSignatureInterceptor(ApiSecret))
            .addInterceptor(EncryptInterceptor(ApiDesKey, false))
            .build()
    }
}

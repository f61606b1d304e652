/*
 * Sends a signed, encrypted JSON POST to a purchase endpoint. enqueue adds api_key and timestamp
 * to the URL, sets the crypto and account headers, merges device parameters into the payload, and
 * can enable a cache fallback before handing off to the base request. createClient adds a call
 * timeout and two interceptors on top of the base client. The signature interceptor is added
 * first, so it signs the plain JSON. The encrypt interceptor then replaces that body with
 * ciphertext and decrypts the reply.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.buyout

import android.content.Context

import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor
import com.hd.wallpaper.backgrounds.purchase.config.PlaceholderApiConfig
import com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit.BaseRequest
import com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit.PurchaseRequest
import com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit.interceptor.EncryptInterceptor
import com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit.interceptor.XSignatureInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import org.json.JSONObject

class BuyoutRequest(
    private val sourceUrl: String,
    private val account: String,
    private val payload: JSONObject?,
    private val useCache: Boolean = false
) : PurchaseRequest(sourceUrl, BaseRequest.Method.post) {

    companion object {
        /**
         * These values are read once, when the companion is first used, and are shared by every
         * request.
         */
        private const val TimeoutSeconds = 30L
        private val ApiKey = PlaceholderApiConfig.getAppName()
        private val ApiSecret = PlaceholderApiConfig.getSecretKey()
        private val ApiDesKey = PlaceholderApiConfig.getSignKey()
    }

    override fun enqueue(context: Context) {
        val apiKey = ApiKey
        val timestamp = PlaceholderApiConfig.currentTimeMillis().toString()

        // The separator depends on whether the URL already has a query. For "/p?a=1" the result is
        // "/p?a=1&api_key=…&timestamp=…". Without a "?", one is added to start the query. Both
        // values become part of the query string that XSignatureInterceptor signs.
        mUrl = sourceUrl + (if (sourceUrl.contains("?")) "&" else "?") + "api_key=${apiKey}&timestamp=${timestamp}"

        addHeader("X-Crypto", "des")
        addHeader("X-Account-Id", account)

        // When a payload is given, the "device" key is put into the caller's own JSONObject, so
        // that object is changed. Calling enqueue again overwrites the key rather than adding a
        // second one.
        val realPayload = payload ?: JSONObject()
        val deviceInfo = PlaceholderApiConfig.buildCommonParams(context)
        realPayload.put("device", deviceInfo)

        val requestBodyString = realPayload.toString()
        setRequestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBodyString))

        if (useCache) {
            // The cache is set only when useCache is true. It uses cache_after_net_fail with a max
            // age of 1800 seconds (30 minutes). It is given sourceUrl, which lacks the per-call
            // timestamp, rather than mUrl.
            setRequestCache(BaseRequest.RequestCache(
                CustomCacheInterceptor.CacheType.cache_after_net_fail,
                CacheControl.Builder().maxAge(1800, TimeUnit.SECONDS).build(),
                sourceUrl
            ))
        }

        // Runs last so the URL, headers and body set above are in place before the base request
        // sends.
        super.enqueue(context)
    }

    override fun createClient(context: Context): OkHttpClient {
        return super.createClient(context).newBuilder()
            .callTimeout(TimeoutSeconds, TimeUnit.SECONDS)
            .addInterceptor(XSignatureInterceptor(ApiSecret))
            .addInterceptor(EncryptInterceptor(ApiDesKey))
            .build()
    }

}

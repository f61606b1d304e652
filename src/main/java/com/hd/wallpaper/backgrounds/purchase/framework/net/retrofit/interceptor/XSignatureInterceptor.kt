/*
 * Adds an X-Signature header to each request. The signature covers the upper-cased HTTP method,
 * the encoded path, the decoded query and the UTF-8 body text. These four parts are joined with
 * newlines and passed, with the key, to CipherUtils.encrypt, whose output becomes the header
 * value. Any failure while signing is rethrown as an IOException, so the call fails rather than
 * going out unsigned.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit.interceptor

import com.cs.bd.commerce.util.LogUtils
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils

import java.io.IOException
import java.util.Locale

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

class XSignatureInterceptor(private val signatureKey: String) : Interceptor {

    companion object {
        private const val DELIMITER = "\n"
        private const val TAG = "Interceptor_XSignature"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val signature = try {
            getXSignature(request)
        } catch (e: Exception) {
            throw IOException(e)
        }
        return chain.proceed(request.newBuilder().addHeader("X-Signature", signature).build())
    }

    private fun getXSignature(request: Request): String {
        val url = request.url()
        val relativeUrl = url.encodedPath()
        val queryString = url.query() ?: ""
        val payload = getPayload(request.body()) ?: ""
        val method = request.method().toUpperCase(Locale.getDefault())
        return createSignature(method, relativeUrl, signatureKey, queryString, payload)
    }

    /**
     * getSignature and postSignature take an explicit key and a fixed method; intercept uses
     * neither of them.
     */
    fun getSignature(relativeUrl: String, secretKey: String, queryString: String, payload: String): String {
        return createSignature("GET", relativeUrl, secretKey, queryString, payload)
    }

    fun postSignature(relativeUrl: String, secretKey: String, queryString: String, payload: String): String {
        return createSignature("POST", relativeUrl, secretKey, queryString, payload)
    }

    private fun createSignature(method: String, relativeUrl: String, secretKey: String, queryString: String, payload: String): String {
        val sb = StringBuilder()
        // For a POST to /v1/buy?api_key=k&timestamp=5 with body {}, the signed text is
        // "POST\n/v1/buy\napi_key=k&timestamp=5\n{}". No newline follows the payload, and a
        // missing query or body adds an empty string.
        sb.append(method).append(DELIMITER)
        sb.append(relativeUrl).append(DELIMITER)
        sb.append(queryString).append(DELIMITER)
        sb.append(payload)
        val result = createSignature(secretKey, sb.toString())
        LogUtils.i(TAG, "[Signature] Http Method : $method")
        LogUtils.i(TAG, "[Signature] Request URI : $relativeUrl")
        LogUtils.i(TAG, "[Signature] QueryString : $queryString")
        LogUtils.i(TAG, "[Signature] Payload     : $payload")
        LogUtils.i(TAG, "[Signature] Signature   = $result")
        return result
    }

    /**
     * If encrypt throws, it is tried once more with a key string rebuilt from the key's own bytes.
     * A second failure propagates to intercept, which wraps it in an IOException.
     */
    private fun createSignature(secretKey: String, data: String): String {
        return try {
            CipherUtils.encrypt(data, secretKey)
        } catch (e: Exception) {
            CipherUtils.encrypt(data, String(secretKey.toByteArray()))
        }

    }

    /**
     * The body is written into an okio Buffer and read back as UTF-8 text. On an IOException the
     * stack trace is printed and null is returned, which the caller signs as an empty payload.
     */
    private fun getPayload(body: RequestBody?): String? {
        if (body == null) {
            return null
        }
        try {
            val buffer = Buffer()
            body.writeTo(buffer)
            return buffer.readUtf8()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
}

/*
 * Encrypts each outgoing request body with DES and decrypts the response body before the rest of
 * the client sees it. On the way out, the body is read as a string, replaced with the URL-safe
 * Base64 of its DES/ECB/PKCS5 ciphertext, and posted; if encryption throws, the plain body goes
 * out instead. On the way back, an octet-stream body is read as bytes, Base64-decoded when it
 * looks encoded, and then decrypted. Any other content type is read as text and always
 * Base64-decoded before decryption. A decryption failure is rethrown as an IOException. Otherwise
 * the decrypted text replaces the body, keeping the original media type.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit.interceptor

import com.base.http.des.DesUtil
import com.base.http.security.Base64
import com.cs.bd.buychannel.EncodingUtils
import com.cs.bd.buytracker.util.http.RequestBodyUtils
import com.cs.bd.commerce.util.LogUtils

import java.io.IOException
import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class EncryptInterceptor(
    private val desKey: String,
    private val decodeDesKeyFirst: Boolean = true
) : Interceptor {

    companion object {
        private const val TAG = "Interceptor_Encrypt"
        private val UTF8: Charset = Charset.forName("utf-8")
        private const val ContentTypeOctetStream = "octet-stream"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var requestBodyString = RequestBodyUtils.bodyToString(request.body())
        try {
            requestBodyString = encrypt(requestBodyString)
        } catch (e: Exception) {
            LogUtils.e(TAG, "[Encrypt]", e)
        }
        val body = RequestBodyUtils.createBody(requestBodyString)
        // post(body) makes the request a POST whatever its original method was. In BuyoutRequest
        // the signature interceptor runs before this one and has already signed the unencrypted
        // body.
        request = request.newBuilder().post(body).build()

        val response = chain.proceed(request)
        // A response with no body, or (next line) no Content-Type, is returned unchanged without
        // any decryption.
        val responseBody = response.body() ?: return response

        val mediaType = responseBody.contentType() ?: return response
        val isOctetStream = mediaType != null && mediaType.subtype() == ContentTypeOctetStream
        var responseBodyString: String = ""
        if (mediaType != null) {
            if (isOctetStream) {
                try {
                    responseBodyString = decrypt(responseBody.bytes())
                } catch (e: Exception) {
                    LogUtils.e(TAG, "[Decrypt]", e)
                    throw IOException("Decrypt failed", e)
                }
            } else {
                try {
                    responseBodyString = decrypt(responseBody.string())
                } catch (e: Exception) {
                    LogUtils.e(TAG, "[Decrypt]", e)
                    throw IOException("Decrypt failed", e)
                }
            }
        }

        // The original body has already been consumed by bytes() or string(), so the response must
        // get a new body built from the decrypted text.
        return response.newBuilder().body(ResponseBody.create(mediaType, responseBodyString)).build()
    }

    private fun encrypt(source: String): String {
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, getDesKey())
        val encryptBytes = cipher.doFinal(source.toByteArray(UTF8))
        val result = Base64.encodeBase64URLSafeString(encryptBytes)
        LogUtils.i(TAG, "[Encrypt] source : $source")
        LogUtils.i(TAG, "[Encrypt] result : $result")
        return result
    }

    private fun decrypt(source: String): String {
        val decipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        decipher.init(Cipher.DECRYPT_MODE, getDesKey())
        val decryptBytes = decipher.doFinal(Base64.decodeBase64(source))
        val result = String(decryptBytes, UTF8)
        LogUtils.i(TAG, "[Decrypt] source : $source")
        LogUtils.i(TAG, "[Decrypt] result : $result")
        return result
    }

    /**
     * This is the octet-stream path: the bytes are decrypted directly unless tryDecodeByteArray
     * first finds them to be Base64 text.
     */
    private fun decrypt(source: ByteArray): String {
        var source = source
        source = tryDecodeByteArray(source)
        val decipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        decipher.init(Cipher.DECRYPT_MODE, getDesKey())
        val decryptBytes = decipher.doFinal(source)
        val result = String(decryptBytes, UTF8)
        LogUtils.i(TAG, "[Decrypt] source : " + String(source, UTF8))
        LogUtils.i(TAG, "[Decrypt] result : $result")
        return result
    }

    /**
     * A new key and cipher are built on every call. DESKeySpec uses the first 8 bytes of the key
     * material and throws if fewer are given. On encryption that error is only logged; on
     * decryption it fails the call.
     */
    private fun getDesKey(): SecretKey {
        val desKeyBytes = getDesKeyBytes()
        val dks = DESKeySpec(desKeyBytes)
        return SecretKeyFactory.getInstance("DES").generateSecret(dks)
    }

    /**
     * With decodeDesKeyFirst (the default), desKey is Base64-decoded and passed through
     * DesUtil.getKey. Otherwise the UTF-8 bytes of desKey are used as they are.
     */
    private fun getDesKeyBytes(): ByteArray {
        return (if (decodeDesKeyFirst)
            DesUtil.getKey(Base64.decodeBase64(desKey.toByteArray())) else desKey.toByteArray())
    }

    // Responses may arrive Base64-encoded or raw; decode only when the bytes look like Base64
    private fun tryDecodeByteArray(source: ByteArray): ByteArray {
        // If the check or the decode fails, the unchanged bytes are returned, and any error is
        // left for the cipher to raise.
        return try {
            if (EncodingUtils.isBase64(source)) {
                Base64.decodeBase64(source)
            } else source
        } catch (e: Exception) {
            source
        }
    }

}

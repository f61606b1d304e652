/*
 * Holds the result of a buyout call in one of two forms: an error code with a message, or a raw
 * response string with its parsed data object. The success constructor never sets errorCode, so it
 * stays 0 and isSuccess holds. The companion factories turn a thrown exception or a failed
 * Retrofit response into the error form.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.buyout

import okhttp3.ResponseBody

import retrofit2.Response

class BuyoutCommonBean<T> {
    var errorCode: Int = 0
    var errorMessage: String = ""
    var responseString: String? = null
    var dataObj: T? = null

    constructor(errorCode: Int, errorString: String) {
        this.errorCode = errorCode
        this.errorMessage = errorString
    }

    constructor(responseString: String, dataObj: T?) {
        this.responseString = responseString
        this.dataObj = dataObj
    }

    val isSuccess: Boolean
        get() = errorCode == 0

    companion object {

        fun <T> netError(e: Throwable?): BuyoutCommonBean<T> {
            val errorMsg = "Failure: ${e?.message ?: "unknown exception"}"
            return BuyoutCommonBean(10001, errorMsg)
        }

        fun <T> serviceError(e: Throwable?): BuyoutCommonBean<T> {
            val errorMsg = "Response failed: ${e?.message ?: "unknown exception"}"
            return BuyoutCommonBean(10001, errorMsg)
        }

        /**
         * Returns null when the HTTP call succeeded and has a body, so a caller reads null as "no
         * error" and goes on to parse. A non-2xx response uses the server's error body text as its
         * message.
         */
        fun <T> serviceError(response: Response<ResponseBody>): BuyoutCommonBean<T>? {
            if (response.isSuccessful) {
                if (response.body() == null) {
                    return BuyoutCommonBean(10002, "Response failed: responseBody is null")
                }
                // success
            } else {
                val errorMsg = response.errorBody()?.string() ?: "Response failed: errorBody is null"
                return BuyoutCommonBean(10002, errorMsg)
            }
            return null
        }

    }

}

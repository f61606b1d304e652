/*
 * Wraps the outcome of a subscription-center call, either as a response string plus parsed data or
 * as an error code and message. The data constructor leaves errorCode at 0, and isSuccess checks
 * exactly that. The companion factories build error results from a thrown exception or from a
 * Retrofit response. serviceError(response) returns null when the response is usable, so callers
 * can go on to parse the body.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.subscribe

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 特权订阅接口返回的数据
 */
class SubscribeCommonBean<T> {

    var errorCode = 0
    var errorMessage = ""

    var responseString: String? = null
    var dataObj: T? = null

    /**
     *
     * @param responseString json字符串
     */
    constructor(responseString: String, dataObj: T?) {
        this.responseString = responseString
        this.dataObj = dataObj
    }

    /**
     * 错误时错误码和错误提示
     */
    constructor(errorCode: Int, errorString: String) {
        this.errorCode = errorCode
        this.errorMessage = errorString
    }

    fun isSuccess(): Boolean {
        return errorCode == 0
    }

    companion object {
        fun <T> netError(e: Throwable?): SubscribeCommonBean<T> {
            return SubscribeCommonBean<T>(SubscribeError.NetError, "Failure: " + (e?.message ?: "unknown exception"))
        }

        fun <T> serviceError(e: Throwable?): SubscribeCommonBean<T> {
            return SubscribeCommonBean<T>(SubscribeError.NetError, "Response failed: " + (e?.message ?: "unknown exception"))
        }

        /**
         * Returns null only when the status is 2xx and a body exists. A 2xx with no body, or any
         * non-2xx status, gives ServiceError; the non-2xx case carries the error body text.
         */
        fun <T> serviceError(response: Response<ResponseBody>): SubscribeCommonBean<T>? {
            if (response.isSuccessful) {
                if (response.body() == null) {
                    return SubscribeCommonBean(SubscribeError.ServiceError, "Response failed: responseBody is null")
                }
            } else {
                return SubscribeCommonBean(SubscribeError.ServiceError, response.errorBody()?.string() ?: "Response failed: errorBody is null")
            }
            return null // null是成功
        }
    }
}

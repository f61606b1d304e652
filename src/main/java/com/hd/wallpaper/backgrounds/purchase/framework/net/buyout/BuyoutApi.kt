/*
 * BuyoutApi sends the app's purchase requests: create a pre-order, verify an order, list products,
 * read the server time and list orders. Each result goes back to a Kotlin lambda as a
 * BuyoutCommonBean. Every method builds a URL with PlaceholderApiConfig.buildUrl and a fixed path.
 * It wraps that URL, the account and an optional JSONObject body in a BuyoutRequest, with logging
 * taken from CommonConfig, and enqueues it with the context. Each response then passes the same
 * checks in order: the HTTP-level check in BuyoutCommonBean.serviceError(response), the
 * "error_code" field of the JSON body, and Gson decoding of the "data" object into the method's
 * DTO. Transport failures map to netError, and any exception while reading the body maps to
 * serviceError(e).
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.buyout

import android.content.Context
import com.google.gson.GsonBuilder
import com.hd.wallpaper.backgrounds.purchase.config.PlaceholderApiConfig
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutCheckOrderDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutPreOrderDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutProductDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutServerTimeDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutTranOrderDTO
import com.torvetec.module.common.CommonConfig
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 买断相关API接口
 */
object BuyoutApi {


    /**
     * Shorthand for the full overload below: it fixes traceType and payType to "0" and userId to
     * null, so its calls always pass the type checks and always reach the network.
     */
    fun getPreOrder(
        context: Context, account: String, amount: String,
        productCode: String, describe: String,
        callback: (BuyoutCommonBean<BuyoutPreOrderDTO>) -> Unit
    ) {
        getPreOrder(
            context, account, "0", "0",
            amount, null, productCode, describe, callback
        )
    }

    /**
     * 调用预下单接口
     *
     * @param traceType 交易类型，支持 0 和 1
     * @param payType 支付类型，仅支持 0
     * @param amount 金额
     * @param productCode 产品ID
     * @param describe 商品描述
     */
    fun getPreOrder(
        context: Context,
        account: String,
        traceType: String,
        payType: String,
        amount: String,
        userId: String?,
        productCode: String,
        describe: String,
        callback: (BuyoutCommonBean<BuyoutPreOrderDTO>) -> Unit
    ) {
        // Validation runs before any request is built, and its callback is called synchronously on
        // the caller's thread. For example, traceType "2" yields BuyoutCommonBean(11003,
        // "Unsupported trade type") and nothing is enqueued.
        if (traceType != "0" && traceType != "1") {
            callback(BuyoutCommonBean(11003, "Unsupported trade type"))
            return
        }
        // Only payType "0" goes through; "1" returns code 11004 immediately, even though "1" is a
        // valid traceType.
        if (payType != "0") {
            callback(BuyoutCommonBean(11004, "Unsupported pay type"))
            return
        }
        // The wire keys differ from the parameter names: traceType is sent as tran_type, payType
        // as pay_provider and describe as body. amount is sent as the given string, with no
        // numeric check.
        val json = JSONObject()
        json.put("tran_type", traceType)
        json.put("pay_provider", payType)
        json.put("amount", amount)
        json.put("product_code", productCode)
        json.put("body", describe)

        val url = PlaceholderApiConfig.buildUrl("/api/v1/advance_order")

        // The fourth BuyoutRequest argument, which commonAip passes through as sign, is false
        // here. setCallback must be set before enqueue(context), because enqueue is what starts
        // the asynchronous call whose outcome reaches the callback below.
        BuyoutRequest(url, account, json, false).setLog(CommonConfig.getLog())
            .setCallback(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // serviceError(response) returns a ready-made failure bean when it judges the
                    // HTTP response unusable. Returning at once keeps the body unread and ensures
                    // this path reports only that failure.
                    BuyoutCommonBean.serviceError<BuyoutPreOrderDTO>(response)?.let {
                        callback(it)
                        return
                    }
                    try {
                        // A null body makes this throw a NullPointerException, which the catch
                        // below turns into serviceError(e) rather than a crash.
                        val responseBody = response.body()!!
                        // string() reads the whole body once, so the raw text is kept in result.
                        // Every later step parses this copy, and the success bean carries it
                        // alongside the decoded DTO.
                        val result = responseBody.string()
                        val dataJson = JSONObject(result)
                        // getInt throws a JSONException if "error_code" is missing or not numeric,
                        // which also ends in serviceError(e). Only exactly 0 counts as success: a
                        // body with "error_code": 1001 and "error_message": "x" becomes
                        // BuyoutCommonBean(1001, "x").
                        val errorCode = dataJson.getInt("error_code")
                        if (0 != errorCode) {
                            val errMsg = dataJson.getString("error_message")
                            callback(BuyoutCommonBean(errorCode, errMsg))
                            return
                        }
                        if (true) {
                            // getJSONObject throws if "data" is absent, null or not an object. The
                            // object is turned back into a string because Gson here decodes from
                            // text.
                            val jsonString = dataJson.getJSONObject("data").toString()
                            // A fresh default Gson is created per response, so the DTO fields map
                            // to the JSON keys only through their own names or annotations.
                            val gson = GsonBuilder().create()

                            val data = gson.fromJson<BuyoutPreOrderDTO>(
                                jsonString,
                                BuyoutPreOrderDTO::class.java
                            )
                            // The success bean pairs the raw response text with the decoded
                            // BuyoutPreOrderDTO.
                            callback(BuyoutCommonBean(result, data))
                        } else {
                            callback(BuyoutCommonBean(result, null))
                        }
                    } catch (e: java.lang.Exception) {
                        // The catch covers JSON errors, the null-body case and Gson's runtime
                        // parse errors. An exception thrown by the caller's lambda inside the try
                        // also lands here, which leads to a second callback call carrying
                        // serviceError(e).
                        e.printStackTrace()
                        callback(BuyoutCommonBean.serviceError(e))
                    }
                }

                // Called when no HTTP response arrives at all, for example on an I/O error or a
                // cancelled call. The caller then gets a netError bean instead of a service error.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                   callback(BuyoutCommonBean.netError(t))
                }
            }).enqueue(context)
    }

    /**
     * 调用检查订单接口
     *
     * @param tradeId 交易ID
     * @param callback BuyoutCommonBean
     */
    @Throws(JSONException::class)
    fun checkOrder(
        context: Context,
        account: String, tradeId: String,
        callback: (BuyoutCommonBean<BuyoutCheckOrderDTO>) -> Unit
    ) {
        // The request body holds only the trade ID, under the key tran_id; nothing else identifies
        // the order except the account given to BuyoutRequest.
        val json = JSONObject()
        json.put("tran_id", tradeId)

        // Same request setup as getPreOrder, including false for the fourth BuyoutRequest
        // argument. Only the path and the DTO type differ.
        val url = PlaceholderApiConfig.buildUrl("/api/v1/verify_order")

        BuyoutRequest(url, account, json, false).setLog(CommonConfig.getLog())
            .setCallback(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {

                    // Same checks in the same order as getPreOrder: HTTP status, then body
                    // parsing, then a non-zero error_code, then decoding "data" into
                    // BuyoutCheckOrderDTO.
                    BuyoutCommonBean.serviceError<BuyoutCheckOrderDTO>(response)?.let {
                        callback(it)
                        return
                    }
                    try {
                        val responseBody = response.body()!!
                        val result = responseBody.string()
                        val dataJson = JSONObject(result)
                        val errorCode = dataJson.getInt("error_code")
                        if (0 != errorCode) {
                            val errMsg = dataJson.getString("error_message")
                            callback(BuyoutCommonBean(errorCode, errMsg))
                            return
                        }
                        if (true) {
                            val jsonString = dataJson.getJSONObject("data").toString()
                            val gson = GsonBuilder().create()

                            val data = gson.fromJson<BuyoutCheckOrderDTO>(
                                jsonString,
                                BuyoutCheckOrderDTO::class.java
                            )
                            callback(BuyoutCommonBean(result, data))
                        } else {
                            callback(BuyoutCommonBean(result, null))
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        // Any parse failure reaches the caller as a service error, not a network
                        // error, so callers can tell a bad reply from a lost connection.
                        callback(BuyoutCommonBean.serviceError(e))
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    callback(BuyoutCommonBean.netError(t))
                }
            }).enqueue(context)
    }

    private inline fun <reified T> commonAip(
        context: Context,
        path: String,
        account: String,
        json: JSONObject,
        noinline callback: (BuyoutCommonBean<T>) -> Unit,
        parseObject: Boolean = true,
        sign: Boolean = false
    ) {
        val url = PlaceholderApiConfig.buildUrl(path)

        BuyoutRequest(url, account, json, sign).setLog(CommonConfig.getLog())
            .setCallback(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    BuyoutCommonBean.serviceError<T>(response)?.let {
                        callback(it)
                        return
                    }
                    try {
                        val responseBody = response.body()!!
                        val result = responseBody.string()
                        val dataJson = JSONObject(result)
                        val errorCode = dataJson.getInt("error_code")
                        if (0 != errorCode) {
                            val errMsg = dataJson.getString("error_message")
                            callback(BuyoutCommonBean(errorCode, errMsg))
                            return
                        }
                        if (parseObject) {
                            val jsonString = dataJson.getJSONObject("data").toString()
                            val gson = GsonBuilder().create()

                            val data = gson.fromJson<T>(jsonString, T::class.java)
                            callback(BuyoutCommonBean(result, data))
                        } else {
                            callback(BuyoutCommonBean(result, null))
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        callback(BuyoutCommonBean.serviceError(e))
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    callback(BuyoutCommonBean.netError(t))
                }
            }).enqueue(context)
    }

    /**
     * 获取产品列表
     */
    fun getProductList(
        context: Context,
        account: String,
        callback: (BuyoutCommonBean<BuyoutProductDTO>) -> Unit
    ) {
        // No JSON body is sent (null), and the fourth BuyoutRequest argument is true, unlike the
        // order calls.
        val url = PlaceholderApiConfig.buildUrl("/api/v1/goods")
        BuyoutRequest(url, account, null, true).setLog(CommonConfig.getLog())
            .setCallback(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    BuyoutCommonBean.serviceError<BuyoutProductDTO>(response)?.let {
                        callback(it)
                        return
                    }
                    try {
                        val responseBody = response.body()!!
                        val result = responseBody.string()
                        val dataJson = JSONObject(result)
                        val errorCode = dataJson.getInt("error_code")
                        if (0 != errorCode) {
                            val errMsg = dataJson.getString("error_message")
                            callback(BuyoutCommonBean(errorCode, errMsg))
                            return
                        }
                        if (true) {
                            // The product list must arrive wrapped in a JSON object under "data".
                            // A bare JSON array there makes getJSONObject throw, and the caller
                            // receives serviceError(e).
                            val jsonString = dataJson.getJSONObject("data").toString()
                            val gson = GsonBuilder().create()

                            val data = gson.fromJson<BuyoutProductDTO>(
                                jsonString,
                                BuyoutProductDTO::class.java
                            )
                            callback(BuyoutCommonBean(result, data))
                        } else {
                            callback(BuyoutCommonBean(result, null))
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        // Decoding failures for BuyoutProductDTO surface here as a service error
                        // with the exception attached.
                        callback(BuyoutCommonBean.serviceError(e))
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    callback(BuyoutCommonBean.netError(t))
                }
            }).enqueue(context)
    }

    /**
     *  获取服务器时间
     */
    fun getServerTime(
        context: Context,
        account: String,
        callback: (BuyoutCommonBean<BuyoutServerTimeDTO>) -> Unit
    ) {
        // Like getProductList, this sends no body and passes true as the fourth BuyoutRequest
        // argument.
        val url = PlaceholderApiConfig.buildUrl("/api/v1/time")
        BuyoutRequest(url, account, null, true).setLog(CommonConfig.getLog())
            .setCallback(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    BuyoutCommonBean.serviceError<BuyoutServerTimeDTO>(response)?.let {
                        callback(it)
                        return
                    }
                    try {
                        val responseBody = response.body()!!
                        val result = responseBody.string()
                        val dataJson = JSONObject(result)
                        val errorCode = dataJson.getInt("error_code")
                        if (0 != errorCode) {
                            val errMsg = dataJson.getString("error_message")
                            callback(BuyoutCommonBean(errorCode, errMsg))
                            return
                        }
                        if (true) {
                            // The time value is read from the "data" object and decoded into
                            // BuyoutServerTimeDTO; its format is whatever that DTO declares.
                            val jsonString = dataJson.getJSONObject("data").toString()
                            val gson = GsonBuilder().create()

                            val data = gson.fromJson<BuyoutServerTimeDTO>(
                                jsonString,
                                BuyoutServerTimeDTO::class.java
                            )
                            callback(BuyoutCommonBean(result, data))
                        } else {
                            callback(BuyoutCommonBean(result, null))
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        callback(BuyoutCommonBean.serviceError(e))
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    callback(BuyoutCommonBean.netError(t))
                }
            }).enqueue(context)
    }

    /**
     * 获取订单信息
     */
    fun getPurchaseInfo(
        context: Context,
        account: String, callback: (BuyoutCommonBean<BuyoutTranOrderDTO>) -> Unit
    ) {
        // The order list is requested with no body and false as the fourth argument, so the
        // account passed to BuyoutRequest is the only thing telling orders apart.
        val url = PlaceholderApiConfig.buildUrl("/api/v1/orders")
        BuyoutRequest(url, account, null, false).setLog(CommonConfig.getLog())
            .setCallback(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    BuyoutCommonBean.serviceError<BuyoutTranOrderDTO>(response)?.let {
                        callback(it)
                        return
                    }
                    try {
                        val responseBody = response.body()!!
                        val result = responseBody.string()
                        val dataJson = JSONObject(result)
                        val errorCode = dataJson.getInt("error_code")
                        if (0 != errorCode) {
                            val errMsg = dataJson.getString("error_message")
                            callback(BuyoutCommonBean(errorCode, errMsg))
                            return
                        }
                        if (true) {
                            // As elsewhere, "data" must be a JSON object for BuyoutTranOrderDTO to
                            // be decoded; any other shape goes to the catch below.
                            val jsonString = dataJson.getJSONObject("data").toString()
                            val gson = GsonBuilder().create()

                            val data = gson.fromJson<BuyoutTranOrderDTO>(
                                jsonString,
                                BuyoutTranOrderDTO::class.java
                            )
                            callback(BuyoutCommonBean(result, data))
                        } else {
                            callback(BuyoutCommonBean(result, null))
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        callback(BuyoutCommonBean.serviceError(e))
                    }
                }

                // Transport failures for the order list map to netError, the same as in every
                // other request in this object.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    callback(BuyoutCommonBean.netError(t))
                }
            }).enqueue(context)
    }
}

/*
 * Wraps the subscription server's endpoints in callback-based calls. Each public function builds
 * an optional JSON body, picks an endpoint through ApiConfig.buildUrl and hands everything to
 * commonAip, which sends a SubscribeRequest and turns the reply into a SubscribeCommonBean.
 * Network failures, HTTP-level errors found by serviceError, nonzero error_code replies and
 * parsing exceptions all reach the caller's callback as beans that carry error details. The list
 * endpoints parse "data" as an array first, then rewrap it in a DTO through an adapter callback.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.subscribe

import android.content.Context
import com.google.gson.GsonBuilder
import com.hd.wallpaper.backgrounds.purchase.config.ApiConfig
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubCheckOrderDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubPreOrderDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubProduct
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubProductDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubTranOrder
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubTranOrderDTO
import com.torvetec.module.common.AppHelper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object SubscribeApi {

    fun getProductList(
        context: Context,
        account: String,
        callback: (SubscribeCommonBean<SubProductDTO>) -> Unit
    ) {
        // Gson parses "data" into Array<SubProduct> here. This adapter copies the error code,
        // message and raw response into a bean typed for SubProductDTO and wraps the array only
        // when it is present, so error beans pass through with null data.
        val newCallback: (SubscribeCommonBean<Array<SubProduct>>) -> Unit = {
            val bean = SubscribeCommonBean<SubProductDTO>(it.errorCode, it.errorMessage)
            bean.responseString = it.responseString
            bean.dataObj = it.dataObj?.let { SubProductDTO(it) }
            callback(bean)
        }
        commonAip(context, ApiConfig.buildUrl("ISO1980002"), account, null, newCallback)
    }

    fun getPreOrder(
        context: Context, account: String, productId: String, payType: String,
        callback: (SubscribeCommonBean<SubPreOrderDTO>) -> Unit
    ) {
        val json = JSONObject()
        json.put("product_id", productId)
        json.put("pay_provider", payType)
        // T is inferred as SubPreOrderDTO from the callback type, so "data" is parsed straight
        // into that class with no adapter.
        commonAip(context, ApiConfig.buildUrl("ISO1980003"), account, json, callback)
    }

    fun getPurchaseInfo(
        context: Context,
        account: String,
        callback: (SubscribeCommonBean<SubTranOrderDTO>) -> Unit
    ) {
        // Uses the same adapter pattern as getProductList, with transaction orders wrapped into
        // SubTranOrderDTO.
        val newCallback: (SubscribeCommonBean<Array<SubTranOrder>>) -> Unit = {
            val bean = SubscribeCommonBean<SubTranOrderDTO>(it.errorCode, it.errorMessage)
            bean.responseString = it.responseString
            bean.dataObj = it.dataObj?.let { SubTranOrderDTO(it) }
            callback(bean)
        }
        commonAip(context, ApiConfig.buildUrl("ISO1980001"), account, null, newCallback)
    }

    fun checkOrder(
        context: Context, account: String, tradeId: String,
        callback: (SubscribeCommonBean<SubCheckOrderDTO>) -> Unit
    ) {
        val json = JSONObject()
        json.put("tran_id", tradeId)
        commonAip(context, ApiConfig.buildUrl("ISO1980005"), account, json, callback)
    }

    fun unsubscribe(
        context: Context, account: String, sourceTradeId: String, currentTradeId: String,
        callback: (SubscribeCommonBean<Boolean>) -> Unit
    ) {
        val json = JSONObject()
        json.put("tran_id", sourceTradeId)
        json.put("cur_tran_id", currentTradeId)
        // With Boolean as T, Gson can only parse a successful reply if "data" is JSON text that it
        // can read as a boolean.
        commonAip(context, ApiConfig.buildUrl("ISO1980006"), account, json, callback)
    }

    fun uploadPhoneNumber(
        context: Context,
        account: String,
        payType: String,
        sourceTradeId: String,
        currentTradeId: String,
        phone: String,
        callback: (SubscribeCommonBean<Unit>) -> Unit
    ) {
        val json = JSONObject()
        json.put("pay_provider", payType)
        json.put("tran_id", sourceTradeId)
        json.put("cur_tran_id", currentTradeId)
        json.put("phone", phone)
        // parseObject is false, so "data" is never read. A success gives a bean holding the raw
        // response string and null data, whatever shape "data" has.
        commonAip(context, ApiConfig.buildUrl("ISO1980007"), account, json, callback, false)
    }

    // Sends the request and turns the JSON reply into a bean; "data" is parsed as T only when parseObject is set.
    private inline fun <reified T : Any> commonAip(
        context: Context,
        url: String,
        account: String,
        json: JSONObject?,
        crossinline callback: (SubscribeCommonBean<T>) -> Unit,
        parseObject: Boolean = true
    ) {
        SubscribeRequest(url, account, json)
            .setLog(AppHelper.isInternal)
            .setCallback(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    callback(SubscribeCommonBean.netError(t))
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // A non-null result means serviceError judged the HTTP response itself a
                    // failure. The body is then left unread and that bean is delivered as is.
                    val commonResult = SubscribeCommonBean.serviceError<T>(response)
                    if (commonResult != null) {
                        callback(commonResult)
                        return
                    }
                    try {
                        // If the body is null, the !! throws a NullPointerException. The catch
                        // below turns it into a serviceError bean instead of a crash.
                        val responseString = response.body()!!.string()
                        val jsonResponse = JSONObject(responseString)
                        val errorCode = jsonResponse.getInt("error_code")
                        // An error_code of 0 means success. Any other value also requires
                        // error_message, because getString throws when the key is missing and the
                        // catch then reports that exception.
                        if (errorCode != 0) {
                            val errorMessage = jsonResponse.getString("error_message")
                            callback(SubscribeCommonBean(errorCode, errorMessage))
                        } else {
                            if (parseObject) {
                                // get throws if "data" is absent. toString on the nested
                                // JSONObject or JSONArray yields JSON text that Gson can read
                                // again.
                                val dataString = jsonResponse.get("data").toString()
                                // T::class.java works only because the function is inline with a
                                // reified T. A new Gson instance is built for each reply.
                                val dataInfo = GsonBuilder().create().fromJson(dataString, T::class.java)
                                callback(SubscribeCommonBean(responseString, dataInfo))
                            } else {
                                callback(SubscribeCommonBean(responseString, null))
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        callback(SubscribeCommonBean.serviceError(e))
                    }
                }
            })
            .enqueue(context)
    }

}

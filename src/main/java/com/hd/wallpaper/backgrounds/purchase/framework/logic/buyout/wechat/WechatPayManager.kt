/*
 * Runs a purchase as a chain of server calls, with each step started from the previous step's
 * success callback. It fetches the server time, then asks for the account's purchase record, and
 * only when no order exists requests a pre-order with the amount, product code and description.
 * The call's arguments travel through the chain in one BaseCallParams value, so each callback can
 * report to the caller's PairCallback. A failed step stops the chain and forwards its error code;
 * an existing order ends it with code 11002, and a pre-order without WeChat data ends it with
 * 11005.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.wechat

import android.app.Activity

import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.PairCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.BuyoutManager
import com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.BuyoutManager.ResultCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.BuyoutManager.TranOrderCallback
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutPreOrderDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutServerTimeDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutTranOrder
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.ProviderWechat

object WechatPayManager {

    fun pay(activity: Activity, account: String, amount: String, productCode: String, describe: String, callback: PairCallback) {
        // run makes the new params the receiver, so this refers to the BaseCallParams just built.
        BaseCallParams(activity, account, amount, productCode, describe, callback).run {
            refreshBuyout(this)
        }
    }

    // Step 1: 通过BuyoutManager.fetchServerTime获取Server时间
    private fun refreshBuyout(params: BaseCallParams) {
        // The time result is not used beyond its success; it only gates the purchase check.
        BuyoutManager.fetchServerTime(
            params.activity, params.account, TimeCallback(params)
        )
    }

    // Step 2: 通过BuyoutManager.fetchPurchaseInfo检查是否已经购买
    private fun checkBuyoutStatus(params: BaseCallParams) {
        LogUtils.i("Wechat", "[购买] 检查是否已购买")
        BuyoutManager.fetchPurchaseInfo(
            params.activity, params.account, BuyoutCheckCallback(params)
        )
    }

    // 未购买时，请求预订单ID
    private fun createPreOrder(params: BaseCallParams) {
        LogUtils.i("Wechat", "[购买] 预订单: 开始请求")
        BuyoutManager.createPreOrder(
            params.activity,
            params.account,
            params.amount,
            params.productCode,
            params.describe,
            PreOrderCallback(params)
        )
    }

    private fun payWithWechat(
        params: BaseCallParams, dto: BuyoutPreOrderDTO, wechat: ProviderWechat
    ) {
        // TODO: 调用微信接口，发起支付
    }

    /**
     * Holds one purchase request, shared by every step's callback.
     */
    private data class BaseCallParams(
        val activity: Activity,
        val account: String,
        val amount: String,
        val productCode: String,
        val describe: String,
        val callback: PairCallback
    )

    private class PreOrderCallback(private val params: BaseCallParams) :
        ResultCallback<BuyoutPreOrderDTO> {
        override fun onSuccess(data: BuyoutPreOrderDTO) {
            // Pre-order data without the WeChat block is treated as invalid and ends the flow.
            val wechat = data.provider_wechat
            if (wechat != null) {
                LogUtils.i("Wechat", "[购买] 预订单: 成功, 开始调用微信支付逻辑")
                params.callback.onFailure(data.tran_id)
                payWithWechat(params, data, wechat)
            } else {
                LogUtils.e("Wechat", "[购买] 预订单: 失败, 内容异常")
                params.callback.onError(11005, "Invalid WeChat Args")
            }
        }

        override fun onError(code: Int, errorData: ErrorData) {
            LogUtils.e("Wechat", "[购买] 预订单: 失败, $errorData")
            params.callback.onError(code, errorData)
        }
    }

    /**
     * Turns the purchase record into either an error that stops the flow or a move on to the
     * pre-order.
     */
    private class BuyoutCheckCallback(private val params: BaseCallParams) : TranOrderCallback {

        override fun onSuccess(data: BuyoutTranOrder) = onResult(data)

        /**
         * Any existing order blocks another purchase and is reported as error 11002.
         */
        override fun onOrder(data: BuyoutTranOrder) {
            LogUtils.e("Wechat", "[购买] 检查购买: 失败, 用户已购买")
            params.callback.onError(11002, "User buyout")
        }

        override fun onNoOrder() {
            LogUtils.i("Wechat", "[购买] 检查购买: 成功, 开始请求预订单")
            createPreOrder(params)
        }

        override fun onError(code: Int, errorData: ErrorData) {
            LogUtils.e("Wechat", "[购买] 检查购买: 失败, 获取购买状态失败")
            params.callback.onError(code, errorData)
        }
    }

    /**
     * Only on success does the flow move to the purchase check; on failure the time server's error
     * code goes straight to the caller.
     */
    private class TimeCallback(private val params: BaseCallParams) : ResultCallback<BuyoutServerTimeDTO> {
        override fun onSuccess(data: BuyoutServerTimeDTO) {
            LogUtils.e("Wechat", "[购买] 获取服务器时间: 成功, 开始检查当前购买状态")
            checkBuyoutStatus(params)
        }

        override fun onError(code: Int, errorData: ErrorData) {
            LogUtils.e("Wechat", "[购买] 获取服务器时间: 失败, 获取服务器时间失败，无法判断购买状态")
            params.callback.onError(code, errorData)
        }
    }

}

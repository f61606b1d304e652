/*
 * Wraps the SubscribeApi calls used for subscriptions: querying the current purchase, listing
 * products, requesting a pre-order, checking an order and uploading a phone number. Each method
 * hands SubscribeApi a callback. On a failed response, that callback logs and forwards errorCode
 * and errorMessage to the listener's onError. On success, it unpacks dataObj and reports the
 * result through the listener. queryPurchaseInfo and checkOrder also write to SubscribeStore, the
 * state shared by this code: they clear it when no order exists, store a subscription for the
 * first order found, or store a buyout product when a checked order is paid. Store writes always
 * happen before the listener is notified.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe

import android.content.Context
import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.Callback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.product.PurchasedProduct
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubPreOrderDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubProduct
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubTranOrder
import com.hd.wallpaper.backgrounds.purchase.framework.net.subscribe.SubscribeApi

/**
 * 封装订阅相关的业务逻辑
 */
object SubscribeManager {

    /**
     * Splits a nullable order result into two callbacks. queryPurchaseInfo calls onResult, so
     * implementers only supply onNoSubscription and onSubscribed.
     */
    interface PurchaseInfoListener : ResultListener<SubTranOrder> {
        fun onNoSubscription()

        fun onSubscribed(order: SubTranOrder)

        // 有订单时回调 onSubscribed，否则回调 onNoSubscription
        fun onResult(order: SubTranOrder?) {
            if (order != null) {
                onSubscribed(order)
            } else {
                onNoSubscription()
            }
        }
    }

    /**
     * Adds no members to Callback. It gives the listener types in this object a common parent.
     */
    interface ResultListener<T> : Callback<T>

    /**
     * checkOrder maps the server's tran_state to 0, 1 or 2 and passes it to onStatusChanged, which
     * dispatches to the three methods below.
     */
    interface CheckOrderListener : ResultListener<Int> {
        fun onPaying()

        fun onPaySuccess()

        fun onPayFailed()

        // 0: 正在支付, 1: 支付成功, 2: 支付失败
        fun onStatusChanged(status: Int) {
            // Any other value matches no branch and is dropped without a callback. checkOrder only
            // ever passes 0, 1 or 2.
            when (status) {
                0 -> onPaying()
                1 -> onPaySuccess()
                2 -> onPayFailed()
            }
        }

    }

    /**
     * 查询用户的订阅信息
     * @param context
     * @param account
     * @param listener
     */
    fun queryPurchaseInfo(context: Context, account: String, listener: PurchaseInfoListener?) {
        SubscribeApi.getPurchaseInfo(context, account) {
            if (!it.isSuccess()) {
                LogUtils.e("SubscribeApiManager", "[订阅状态] 查询失败: ${it.errorMessage}")
                listener?.onError(it.errorCode, it.errorMessage)

                return@getPurchaseInfo
            }

            // Only the first entry of sub_tran_list is used. A null dataObj, a null list or an
            // empty list all give null and are treated as no subscription.
            val order = it.dataObj?.sub_tran_list?.getOrNull(0)

            if (order == null) {
                LogUtils.i("SubscribeApiManager", "[订阅状态] 查询成功: 用户没有有效的订阅商品")
                // The store is cleared before the listener runs, so a listener that reads
                // SubscribeStore already sees no product.
                SubscribeStore.clear()

                listener?.onResult(null)

                return@getPurchaseInfo
            }

            val id = order.tran_id

            LogUtils.i("SubscribeApiManager", "[订阅状态] 查询成功: 用户存在有效的订阅商品 [$id]")
            // The store holds the subscription keyed by tran_id before onResult fires.
            SubscribeStore.update(PurchasedProduct.createSubscription(id, order))

            listener?.onResult(order)
        }
    }

    /**
     * 查询 cloud 订阅产品列表
     * @param context
     * @param account
     * @param listener
     */
    fun queryProductList(
        context: Context,
        account: String,
        listener: ResultListener<List<SubProduct>>
    ) {
        SubscribeApi.getProductList(context, account) {
            if (!it.isSuccess()) {
                LogUtils.e("SubscribeApiManager", "[订阅列表] 获取失败: ${it.errorMessage}")
                listener.onError(it.errorCode, it.errorMessage)
                return@getProductList
            }

            val list = it.dataObj?.product_list

            // A missing product_list is reported as success with an empty list, not as an error,
            // so callers cannot tell a missing list from an empty one.
            if (list == null) {
                LogUtils.i("SubscribeApiManager", "[订阅列表] 查询成功: 列表为空")
                listener.onSuccess(emptyList())
                return@getProductList
            }

            LogUtils.i("SubscribeApiManager", "[订阅列表] 查询成功: 列表大小[${list.size}]")

            listener.onSuccess(list.toList())
        }
    }

    /**
     * 请求 cloud 预订单
     * @param context context对象
     * @param account 用户账号
     * @param productId 想要购买的订阅产品ID
     * @param payType 支付渠道
     * @param listener
     */

    fun requestPreOrder(
        context: Context,
        account: String,
        productId: String,
        payType: String,
        listener: ResultListener<SubPreOrderDTO>
    ) {
        SubscribeApi.getPreOrder(context, account, productId, payType) {
            if (!it.isSuccess()) {
                LogUtils.e("SubscribeApiManager", "[预订单] 获取失败: ${it.errorMessage}")
                listener.onError(it.errorCode, it.errorMessage)
                return@getPreOrder
            }

            val dto = it.dataObj

            // A pre-order counts only when dataObj exists and res_params is non-empty. If
            // res_params is null or empty, a successful response still ends in onError with 21004.
            if (dto != null && dto.res_params?.isNotEmpty() == true) {
                LogUtils.i("SubscribeApiManager", "[预订单] 获取成功: ${dto.tran_id}")
                listener.onSuccess(dto)
                return@getPreOrder
            }

            LogUtils.i("SubscribeApiManager", "[预订单] 获取失败: 获取成功但返回空订单数据")

            listener.onError(21004, "Invalid PreOrder")
        }
    }

    /**
     * cloud 校验正式订单
     * @param context context对象
     * @param account 用户账号
     * @param tradeId 预订单中的 tradeId
     * @param listener
     */
    fun checkOrder(
        context: Context,
        account: String,
        tradeId: String,
        listener: CheckOrderListener
    ) {
        SubscribeApi.checkOrder(context, account, tradeId) {
            if (!it.isSuccess()) {
                LogUtils.e("SubscribeApiManager", "[校验订单] 校验失败: ${it.errorMessage}")

                listener.onError(it.errorCode, it.errorMessage)
                return@checkOrder
            }

            // Server states -1 and 0 both mean payment is in progress: for example, tran_state -1
            // leads to onStatusChanged(0) and then onPaying. A null dataObj or tran_state falls to
            // the else branch and reports 21007.
            when (val state = it.dataObj?.tran_state) {
                -1, 0 -> {
                    LogUtils.e("SubscribeApiManager", "[校验订单] 校验成功: 正在支付")
                    listener.onStatusChanged(0)
                }

                1 -> {
                    LogUtils.i("SubscribeApiManager", "[校验订单] 校验成功: 支付成功")
                    // A paid order is stored as a buyout keyed by the checked tradeId, not as a
                    // subscription, before the listener is notified.
                    SubscribeStore.update(PurchasedProduct.createBuyout(tradeId))

                    listener.onStatusChanged(1)
                }

                2 -> {
                    LogUtils.e("SubscribeApiManager", "[校验订单] 校验成功: 支付失败")

                    listener.onStatusChanged(2)
                }

                else -> {
                    LogUtils.e("SubscribeApiManager", "[校验订单] 校验失败: 未知的状态码 $state")
                    listener.onError(21007, "unknown state $state")
                }
            }
        }
    }

    /**
     * cloud 上传手机号码
     * @param context
     * @param account
     * @param payType 支付渠道
     * @param sourceTradeId 原始交易ID
     * @param currentTradeId 当前订单交易ID
     * @param phone phone number
     * @param listener
     */
    fun uploadPhoneNumber(
        context: Context,
        account: String,
        payType: String,
        sourceTradeId: String,
        currentTradeId: String,
        phone: String,
        listener: ResultListener<Unit>,
    ) {
        SubscribeApi.uploadPhoneNumber(
            context, account, payType, sourceTradeId, currentTradeId, phone
        ) {
            // A successful upload carries no data, so the listener receives Unit.
            if (it.isSuccess()) {
                LogUtils.i("SubscribeApiManager", "[上传手机号] 上传成功")

                listener.onSuccess(Unit)
            } else {
                LogUtils.e("SubscribeApiManager", "[上传手机号] 上传失败: ${it.errorMessage}")

                listener.onError(it.errorCode, it.errorMessage)
            }
        }
    }

}

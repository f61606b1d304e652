/*
 * Wraps the buyout endpoints of BuyoutApi, logging each response and turning it into callback
 * calls. fetchServerTime caches the server time in serverTimestamp, and fetchPurchaseInfo depends
 * on it. The server time must therefore be fetched successfully first, or purchase lookups report
 * an error. fetchPurchaseInfo picks the first unexpired order, records it through BuyoutProductId
 * and hands it to a TranOrderCallback. The other fetches pass their data straight to a
 * ResultCallback.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout

import android.content.Context
import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.Callback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.product.PurchasedProduct
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutPreOrderDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutProduct
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutServerTimeDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutTranOrder
import com.hd.wallpaper.backgrounds.purchase.framework.net.buyout.BuyoutApi

/**
 * 买断
 */
object BuyoutManager {

    private const val TAG = "Buyout_ApiManager"

    /**
     * Null until a successful fetchServerTime; each later success overwrites it.
     */
    private var serverTimestamp: Long? = null

    /**
     * 获取服务器时间
     */
    fun fetchServerTime(
        context: Context,
        account: String,
        listener: ResultCallback<BuyoutServerTimeDTO>
    ) {
        BuyoutApi.getServerTime(context, account) {
            if (!it.isSuccess) {
                LogUtils.e(TAG, "[获取服务器时间] 查询失败: ${it.errorMessage}")
                listener.onError(it.errorCode, it.errorMessage)
                return@getServerTime
            }
            it.dataObj?.also { data ->
                LogUtils.d(TAG, "[获取服务器时间] 查询成功: $data")
                // Stored before notifying, so a fetchPurchaseInfo started from onSuccess already
                // sees the new time.
                this.serverTimestamp = data.timestamp
                listener.onSuccess(data)
            }
        }
    }

    /**
     * 获取预支付订单信息
     */
    fun createPreOrder(
        context: Context,
        account: String,
        amount: String,
        productCode: String,
        describe: String,
        listener: ResultCallback<BuyoutPreOrderDTO>
    ) {
        BuyoutApi.getPreOrder(context, account, amount, productCode, describe) {
            if (!it.isSuccess) {
                LogUtils.e(TAG, "[预订单] 获取失败: ${it.errorMessage}")
                listener.onError(it.errorCode, it.errorMessage)
                return@getPreOrder
            }
            val dataObj = it.dataObj
            // A success without order data becomes error 11005, so callers never receive a null
            // pre-order.
            if (dataObj == null) {
                LogUtils.i(TAG, "[预订单] 获取失败: 获取成功但返回空订单信息")
                listener.onError(11005, "Invalid PreOrder")
                return@getPreOrder
            }
            LogUtils.i(TAG, "[预订单] 获取成功: ${dataObj.tran_id}")
            listener.onSuccess(dataObj)
        }
    }

    /**
     * 获取商品列表
     */
    fun fetchProductList(
        context: Context,
        account: String,
        listener: ResultCallback<List<BuyoutProduct>>
    ) {
        BuyoutApi.getProductList(context, account) {
            if (!it.isSuccess) {
                LogUtils.e(TAG, "[购买列表] 获取失败: ${it.errorMessage}")
                listener.onError(it.errorCode, it.errorMessage)
                return@getProductList
            }
            val list = it.dataObj?.goods_list
            // A missing goods list counts as success with an empty list, not as an error.
            if (list == null) {
                LogUtils.i(TAG, "[购买列表] 查询成功: 列表为空")
                listener.onSuccess(emptyList())
                return@getProductList
            }
            LogUtils.i(TAG, "[购买列表] 查询成功: 列表大小[${list.size}]")
            listener.onSuccess(list.toList())
        }
    }

    /**
     * 查询购买状态
     */
    fun fetchPurchaseInfo(
        context: Context,
        account: String,
        callback: TranOrderCallback?
    ) {
        BuyoutApi.getPurchaseInfo(context, account) {
            if (!it.isSuccess) {
                LogUtils.e(TAG, "[购买状态] 查询失败: ${it.errorMessage}")
                callback?.onError(it.errorCode, it.errorMessage)
                return@getPurchaseInfo
            }
            val timestamp = serverTimestamp
            // Null (never fetched) or zero is treated as an unusable server time, so the lookup
            // fails instead of filtering.
            if (timestamp == null || timestamp == 0L) {
                LogUtils.e(TAG, "[购买状态] 查询失败: 服务器时间错误")
                callback?.onError(it.errorCode, it.errorMessage)
                return@getPurchaseInfo
            }
            val list = it.dataObj?.content
            // 寻找第一个有效订单
            var order: BuyoutTranOrder? = null
            if (list != null) {
                for (item in list) {
                    val expireTimestamp = item.expiration_time
                    LogUtils.w(
                        TAG, "[列表过滤] 当前服务器时间: $timestamp 订单时间: $expireTimestamp"
                    )
                    // An order with no expiration counts as permanent; otherwise its expiration
                    // must be positive and later than the server time. Example: with server time
                    // 1000 and expirations 900, 0, 1500 in that order, the 1500 order is picked. A
                    // null expiration placed earlier in the list would win first.
                    if (expireTimestamp == null || (expireTimestamp > 0 && expireTimestamp > timestamp)) {
                        order = item
                        break
                    }
                }
            }
            LogUtils.d(TAG, "[购买状态] 查询完成，当前有效订单: $order")
            // 验证结束
            val resultOrder = order
            // With no qualifying order, BuyoutProductId is cleared and onResult(null) routes to
            // onNoOrder.
            if (resultOrder == null) {
                LogUtils.i(TAG, "[购买状态] 查询成功: 用户没有有效的订阅商品")
                BuyoutProductId.clear()
                callback?.onResult(null)
                return@getPurchaseInfo
            }
            val tranId = resultOrder.tran_id
            LogUtils.i(TAG, "[购买状态] 查询成功: 用户存在有效的订阅商品 [$tranId]")

            // The record is updated before notifying, so callbacks see the current buyout;
            // createBuyout stores type 1, way 2 and the order JSON.
            BuyoutProductId.update(PurchasedProduct.createBuyout(tranId, resultOrder))
            callback?.onResult(resultOrder)
        }
    }

    /**
     * 结果回调
     */
    interface TranOrderCallback : ResultCallback<BuyoutTranOrder> {
        /**
         * Receives the first unexpired order found by fetchPurchaseInfo.
         */
        fun onOrder(order: BuyoutTranOrder)

        /**
         * Called when no order passes the expiry filter.
         */
        fun onNoOrder()

        /**分发结果*/
        fun onResult(order: BuyoutTranOrder?) {
            // fetchPurchaseInfo reports results only here and through onError, never via
            // onSuccess, so implementers rely on onOrder and onNoOrder.
            if (order != null) {
                onOrder(order)
            } else {
                onNoOrder()
            }
        }
    }

    /**
     * Narrows Callback to non-null result types and adds no members.
     */
    interface ResultCallback<T: Any> : Callback<T>
}

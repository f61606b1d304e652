/*
 * Records one purchased item as its type, way and trade id, plus the related order serialized to
 * JSON. It can also turn a subscription record back into a SubTranOrder. The two factories fix the
 * type and way pair and serialize the order. parseSubOrder reverses that step, but only for
 * records of type 2.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.product

import com.google.gson.Gson
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutTranOrder
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubTranOrder

/**
 * 已购项目信息
 */
data class PurchasedProduct(
    /**
     * 已购商品类型：1 买断，2 订阅
     */
    val purchaseType: Int,

    /**
     * 已购方式
     */
    val purchaseWay: Int,

    /**
     * 交易单号
     */
    val tradeId: String,
    val sourceInfo: String?
) {

    /**
     * Only type 2, as written by createSubscription, counts as a subscription.
     */
    fun isSubscription() = purchaseType == 2

    fun parseSubOrder(): SubTranOrder? {
        if (!isSubscription()) {
            return null
        }
        var result: SubTranOrder? = null
        try {
            // A null or malformed JSON string yields null, because exceptions are printed and
            // swallowed.
            result = Gson().fromJson(sourceInfo, SubTranOrder::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    companion object {
        fun createBuyout(tradeId: String, order: BuyoutTranOrder? = null): PurchasedProduct {
            return PurchasedProduct(
                1,
                2,
                tradeId,
                order.toJson2()
            )
        }

        fun createSubscription(tradeId: String, order: SubTranOrder? = null): PurchasedProduct {
            return PurchasedProduct(
                2,
                1,
                tradeId,
                order.toJson2()
            )
        }

        /**
         * A null receiver gives null; if Gson throws, the empty initial value is returned instead.
         */
        private fun Any?.toJson2(): String? {
            if (this == null) {
                return null
            }
            var ret: String? = ""
            try {
                ret = Gson().toJson(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ret
        }
    }
}

/*
 * Models each step of loading products and buying one as a closed set of states, which lets a when
 * over PurchaseState cover every case without an else branch. Steps without data are singleton
 * objects. Steps carrying data are data classes whose toString is overridden to print an
 * event-style name, so ProductsSuccessState prints as GetProductsSuccess(products=...).
 * PurchaseStatusDispatcher turns each state into the matching listener call.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.core

import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData

sealed class PurchaseState {

    /**
     * 初始化状态
     */
    object InitState : PurchaseState()

    /**
     * 加载中状态
     */
    object LoadingState : PurchaseState()

    /**
     * 获取内购产品列表成功状态
     * @param products: 内购产品列表
     */
    data class ProductsSuccessState(
        val products: List<PurchaseProduct>
    ) : PurchaseState() {
        /**
         * The printed name differs from the class name, while equality and hashCode still come
         * from the data class and compare the products list.
         */
        override fun toString(): String {
            return "GetProductsSuccess(products=$products)"
        }
    }

    /**
     * 获取内购产品列表失败状态
     * @param errorData: 获取产品列表失败原因
     * @param errorCode: 错误码
     */
    data class ProductsFailedState(
        val errorCode: Int,
        val errorData: ErrorData
    ) : PurchaseState() {
        override fun toString(): String {
            return "GetProductsFailed(errorCode=$errorCode, errorData=$errorData)"
        }
    }

    /**
     * 获取到预下单 id 状态
     * @param preOrderId: 预下单 id
     */
    data class PreOrderState(
        val preOrderId: String
    ) : PurchaseState() {
        /**
         * The pre-order id is handed on unchanged to onGetPreOrder by the dispatcher.
         */
        override fun toString(): String {
            return "OnGetPreOrder(preOrderId=$preOrderId)"
        }
    }

    /**
     * 开始调起三方内购
     */
    object Start3rdPurchaseState : PurchaseState()

    /**
     * 开始校验订单
     */
    object StartCheckOrderState : PurchaseState()

    /**
     * 购买失败状态
     * @param errorCode: 错误码
     * @param errorData: 购买失败原因
     */
    data class PurchaseFailedState(
        val errorCode: Int,
        val errorData: ErrorData
    ) : PurchaseState() {
        override fun toString(): String {
            return "PurchaseFailed(errorCode=$errorCode, errorData=$errorData)"
        }
    }

    /**
     *  购买成功状态
     *  @param tradeId: 订单 id
     *  @param outTradeId: 三方订单号
     */
    data class PurchaseSuccessState(
        val tradeId: String,
        val outTradeId: String?
    ) : PurchaseState() {
        override fun toString(): String {
            return "PurchaseSuccess(tradeId=$tradeId, outTradeId=$outTradeId)"
        }
    }

}

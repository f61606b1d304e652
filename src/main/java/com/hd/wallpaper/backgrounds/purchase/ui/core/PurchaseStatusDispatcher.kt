/*
 * Fans a PurchaseState out to a fixed set of listeners given at construction. dispatch logs the
 * state's name under one tag, then calls the matching method on each listener in the order they
 * were passed, unpacking any data the state carries. Because the when covers every PurchaseState
 * subclass, a new state needs a branch here and a method on PurchaseStatusListener. Listener
 * methods default to no-ops, so each listener overrides only the events it cares about.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.core

import com.cs.bd.commerce.util.LogUtils

/**
 * With zero listeners, dispatch only writes the log line.
 */
class PurchaseStatusDispatcher(
    private vararg val listeners: PurchaseStatusListener
) {

    /**
     * Runs on the caller's thread, and an exception thrown by one listener stops delivery to the
     * listeners after it.
     */
    fun dispatch(state: PurchaseState) {
        val tag = "StatusDispatcher"
        when (state) {
            is PurchaseState.InitState -> {
                LogUtils.i(tag, "Init")
                listeners.forEach {
                    it.onInit()
                }
            }

            is PurchaseState.LoadingState -> {
                LogUtils.i(tag, "Loading")
                listeners.forEach {
                    it.onLoading()
                }
            }

            is PurchaseState.PreOrderState -> {
                LogUtils.i(tag, "OnGetPreOrder")
                listeners.forEach {
                    it.onGetPreOrder(state.preOrderId)
                }
            }

            is PurchaseState.Start3rdPurchaseState -> {
                LogUtils.i(tag, "OnStart3rdPurchase")
                listeners.forEach {
                    it.onStart3rdPurchase()
                }
            }

            is PurchaseState.StartCheckOrderState -> {
                LogUtils.i(tag, "OnStartCheckOrder")
                listeners.forEach {
                    it.onStartCheckOrder()
                }
            }

            is PurchaseState.ProductsSuccessState -> {
                LogUtils.i(tag, "GetProductsSuccess")
                listeners.forEach {
                    it.onGetProductsSuccess(state.products)
                }
            }

            is PurchaseState.ProductsFailedState -> {
                LogUtils.i(tag, "GetProductsFailed")
                listeners.forEach {
                    it.onGetProductsFailed(state.errorCode, state.errorData)
                }
            }

            is PurchaseState.PurchaseSuccessState -> {
                LogUtils.i(tag, "PurchaseSuccess")
                listeners.forEach {
                    it.onPurchaseSuccess(state.tradeId, state.outTradeId)
                }
            }

            is PurchaseState.PurchaseFailedState -> {
                LogUtils.i(tag, "PurchaseFailed")
                listeners.forEach {
                    it.onPurchaseFailed(state.errorCode, state.errorData)
                }
            }
        }
    }

    /**
     * Empty companion object; it gives PurchaseStatusDispatcher.Companion as a target for
     * extension functions.
     */
    companion object
}

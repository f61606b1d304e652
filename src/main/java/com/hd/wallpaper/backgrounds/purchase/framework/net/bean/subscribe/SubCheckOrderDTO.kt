/*
 * Holds the trade state returned by an order check. Only tran_state 1 means paid; -1 and 0 mean
 * the payment is still pending.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe

data class SubCheckOrderDTO(val tran_state: Int) {
    companion object {
        /** 支付中 */
        const val TradeStatePaying = -1

        /** 预下单 */
        const val TradeStatePreOrder = 0

        /** 支付成功 */
        const val TradeStateSuccess = 1

        /** 支付失败 */
        const val TradeStateFailed = 2
    }
}

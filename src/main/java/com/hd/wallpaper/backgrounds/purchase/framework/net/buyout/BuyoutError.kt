/*
 * Gathers the buyout error codes as Int constants on a source-retention annotation, so the
 * annotation is gone after compilation and only the constants are used. The codes fall in these
 * ranges: 1000s are general, 2000s are order checks, 10001 and 10002 are transport and response
 * failures, and 11002 onward are purchase and trade-stage failures.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.buyout

@Retention(AnnotationRetention.SOURCE)
annotation class BuyoutError {

    companion object {

        // 全局通用
        const val UnknownError = 1000
        const val IllegalArgument = 1001

        /**
         * BuyoutCommonBean writes 10001 and 10002 as literals rather than using these constants,
         * so changing a value here does not change the codes it returns.
         */
        const val NetError = 10001
        const val ServiceError = 10002

        const val SamsungServiceError = 2000
        const val OrderNotExist = 2001
        const val CheckOrderDuplicate = 2002

        // 业务层错误定义
        const val AlreadyBuyout = 11002

        // 交易阶段错误定义
        const val UnsupportedTradeType = 11003
        const val UnsupportedPayType = 11004
        const val PreOrderInvalid = 11005
        const val PaymentFailed = 11006
        const val PaymentCancel = 11007
        const val PaymentDenied = 11008
        const val PaymentPlatformNotExist = 11009
        const val CheckOrderFailed = 11010
        const val ProductError = 11011

    }

}

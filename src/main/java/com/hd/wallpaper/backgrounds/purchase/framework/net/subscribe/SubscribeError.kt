/*
 * Defines the integer error codes a subscription-center result can carry as compile-time
 * constants. Because the annotation is kept only in source, it can mark Int values as holding one
 * of these codes, with no runtime cost.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.subscribe

/**
 * 订阅中心请求返回 的错误码
 */
@Retention(AnnotationRetention.SOURCE)
annotation class SubscribeError {
    /**
     * The values are not in numeric order (21003 comes after 21004), and the two unsubscribe codes
     * sit in a separate four-digit range.
     */
    companion object {
        /** 客户端错误 */
        const val NetError = 20001

        /** 服务器错误 */
        const val ServiceError = 20002

        /** 不支持的支付类型 */
        const val UnsupportedPayType = 21002

        /** 预订单已失效(处理中) */
        const val PreOrderInvalid = 21004

        /** 已订阅 */
        const val AlreadySubscribed = 21003

        /** 支付中  */
        const val CheckOrderPaying = 21005

        /** 校验订单错误  */
        const val CheckOrderError = 21007

        /** 订单校验失败  */
        const val CheckOrderFailed = 21006

        /** 支付失败  */
        const val PaymentFailed = 21008

        /** 支付宝客户端未安装  */
        const val AlipayAppNotInstall = 21009

        /** 支付的商品项错误  */
        const val ProductError = 21010

        /** 取消失败: 订单在订阅中心不存在 */
        const val UnsubscribeOrderNotExist = 2001

        /** 取消失败: 不是同一个用户 */
        const val UnsubscribeUserNotMatch = 2004
    }
}

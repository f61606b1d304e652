/*
 * Marks Int values as discount-type codes; because retention is SOURCE, only tooling checks it and
 * nothing remains at runtime.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe

/**
 * 优惠类型 1 折扣 2 原价
 */
@Retention(AnnotationRetention.SOURCE)
annotation class DiscountType {

    companion object {
        const val Discount = 1
        const val Normal = 2
    }
}

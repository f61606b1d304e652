package com.hd.wallpaper.backgrounds.purchase.ui.core

import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData

/**
 * Empty default bodies let a listener override only the product-list callback it needs.
 */
interface ProductsListener {
    /**
     * 内购产品列表获取成功
     * @param products: 已初始化的内购产品列表
     */
    fun onGetProductsSuccess(products: List<PurchaseProduct>) {}

    /**
     * 内购产品列表获取失败
     * @param errorCode: 错误码
     * @param errorData: 错误原因
     */
    fun onGetProductsFailed(errorCode: Int, errorData: ErrorData) {}
}

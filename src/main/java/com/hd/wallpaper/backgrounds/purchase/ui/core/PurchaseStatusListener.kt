package com.hd.wallpaper.backgrounds.purchase.ui.core

/**
 * Adds progress steps to the product and purchase callbacks; every method defaults to a no-op.
 */
interface PurchaseStatusListener : ProductsListener, PurchaseListener {

    /**
     * 初始化界面
     */
    fun onInit() {}

    /**
     * 正在加载
     */
    fun onLoading() {}

    /**
     * 获取到预下单信息，可以弹自己的内购界面
     * @param preOrderId: 预下单 id
     */
    fun onGetPreOrder(preOrderId: String) {}

    /**
     * 开始调起三方内购
     */
    fun onStart3rdPurchase() {}

    /**
     * 开始校验订单
     */
    fun onStartCheckOrder() {}

}

/*
 * Adds analytics reporting on top of AbsPurchaseViewModelLogic. Each overridden lifecycle hook
 * first calls super and then logs, so the base purchase behaviour always runs before any
 * reporting. Operation events go through reportEvent, and payment events go through
 * reportStatistic; both send through one StatisticReporter. The PayChannel from the abstract
 * getStatusDispatcher drives the order type, the channel and the default operation result. The
 * public log methods exist for the UI to call on clicks and close.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.statistic.OrderType
import com.hd.wallpaper.backgrounds.purchase.ui.statistic.PayChannel
import com.hd.wallpaper.backgrounds.purchase.ui.statistic.StatisticReporter
import com.torvetec.module.common.stats.EventReporter
import com.torvetec.module.framework.statistics.StatisticsEvent.EventBuilder

/**
 * Desc 用户行为上报
 */
abstract class AbsPurchaseViewModelStatisticLogic(hostActivity: AppCompatActivity, purchaseView: PurchaseView) : AbsPurchaseViewModelLogic(hostActivity, purchaseView) {

    /**
     * The single reporter that every reportOperation, reportPayment and reportSubscription call
     * here goes through.
     */
    private val statistic = StatisticReporter(purchaseView)

    /**
     * Maps the channel to an order type: WECHAT_PAY gives BUYOUT and ALI_PAY gives SUBSCRIBE. The
     * when has no else, so a new PayChannel value stops this from compiling until it is mapped.
     * reportStatistic calls this on every report, so an override takes effect right away.
     */
    protected open fun getOrderType(): OrderType {
        return when (getStatusDispatcher()) {
            PayChannel.WECHAT_PAY -> OrderType.BUYOUT
            PayChannel.ALI_PAY -> OrderType.SUBSCRIBE
        }
    }

    @CallSuper
    override fun resetState() {
        super.resetState()
        // A reset counts as showing the page, so sub_view and vip_protocol_view are sent each time
        // resetState runs.
        logSubscribeView()
    }

    @CallSuper
    override fun startPurchase(product: PurchaseProduct) {
        super.startPurchase(product)
        // The click is logged with the passed product's title, not with selectedProduct.
        logProductClick(product)
    }

    @CallSuper
    override fun onGetPreOrder(preOrderId: String) {
        super.onGetPreOrder(preOrderId)
        // Nothing is logged here when no product is selected; see logPreOrder.
        logPreOrder(preOrderId)
    }

    @CallSuper
    override fun onGetProductsSuccess(products: List<PurchaseProduct>) {
        super.onGetProductsSuccess(products)
        // Logs from getProducts(), not from the products argument.
        logProductList()
    }

    @CallSuper
    override fun onPurchaseSuccess(tradeId: String, account: String?) {
        super.onPurchaseSuccess(tradeId, account)
        logPurchaseSuccess(tradeId, account)
    }

    @CallSuper
    override fun onPurchaseFailed(failCode: Int, errorData: ErrorData) {
        super.onPurchaseFailed(failCode, errorData)
        logPurchaseFailed(failCode, errorData)
    }

    //----- Event ------//
    fun logCloseEvent() {
        reportEvent("sub_close")
        logWhoClose("1")
    }

    /**
     * Sends "1" when checked and "2" when not, with the selected product's title (or null) as
     * remark.
     */
    fun logUserProtocolClick(isChecked: Boolean) {
        EventReporter.report(
            EventBuilder(hostActivity, "vip_protocol_click_user")
                .firstParam(if (isChecked) "1" else "2")
                .setRemark(selectedProduct?.getTitle())
                .build()
        )
    }

    fun logProtocolClick(isChecked: Boolean) {
        EventReporter.report(
            EventBuilder(hostActivity, "vip_protocol_click")
                .firstParam(if (isChecked) "1" else "2")
                .setRemark(selectedProduct?.getTitle())
                .build()
        )
    }

    fun logRestoreClick() {
        // Restore carries only the channel's operationResult; reportOperation gets no product id
        // here.
        statistic.reportOperation("sub_restore", operationResult = getStatusDispatcher().operationResult)
    }

    //----- Statistic ------//
    /**
     * ˋsub_viewˊ ： 进入订阅页面
     */
    private fun logSubscribeView() {
        reportEvent("sub_view")
        // This view event uses "2" when the service agreement is enabled and "1" otherwise.
        EventReporter.report(
            EventBuilder(hostActivity, "vip_protocol_view")
                .firstParam(if (purchaseView.isEnableServiceAgreement()) "2" else "1")
                .build()
        )
    }

    /**
     * ˋsub_clickˊ ： 用户点击产品
     */
    private fun logProductClick(product: PurchaseProduct) {
        reportEvent("sub_click", product.getTitle())
        reportStatistic("j006", product.getTitle())
    }

    /**
     * ˋf000ˊ ：商品列表拉取信息
     */
    private fun logProductList() {
        val products = joinProductIds()
        // When no products are loaded, f000 is skipped rather than sent empty.
        if (products.isNotEmpty()) {
            reportStatistic("f000", products)
        }
    }

    /**
     * ˋr000ˊ ：请求服务期订单号
     */
    private fun logPreOrder(preOrderId: String) {
        // r000 is sent only while a product is selected.
        val product = selectedProduct ?: return
        reportStatistic("r000", product.getTitle(), preOrderId)
    }

    /**
     * ˋsub_successˊ ：购买成功
     * ˋj006ˊ ：购买成功信息上传
     */
    private fun logPurchaseSuccess(tradeId: String, account: String?) {
        // sub_success and sub_who_close are sent even with no selected product; j006 and the
        // subscription events need one.
        reportEvent("sub_success")
        logWhoClose("2")
        val product = selectedProduct ?: return
        reportStatistic("j006", product.getTitle(), tradeId)
        logNewSubscribe(product, account)
    }

    /**
     * ˋsub_failedˊ ：购买失败
     * ˋc000ˊ ：购买失败上传
     */
    private fun logPurchaseFailed(failCode: Int, errorData: ErrorData) {
        // 特殊错误码，单独上报
        if (failCode == 21008) {
            // Only fail code 21008 adds this sub_failed_reason event with errorData's code and
            // message; the common failure events follow for every code.
            EventReporter.report(
                EventBuilder(hostActivity, "sub_failed_reason")
                    .firstParam(errorData.code)
                    .setRemark(errorData.message)
                    .build()
            )
        }
        reportEvent("sub_failed", failCode = failCode)
        logWhoClose("3")
        val product = selectedProduct ?: return
        reportStatistic("c000", product.getTitle(), failCode = failCode, errorCode = errorData.code)
    }

    private fun logWhoClose(who: String) {
        reportEvent("sub_who_close", operationResult = who)
    }

    //----- Report ------//
    /**
     * 用于上报用户行为的数据
     */
    private fun reportEvent(eventName: String,
                            productId: String? = selectedProduct?.getTitle(),
                            operationResult: String? = getStatusDispatcher().operationResult,
                            failCode: Int? = null) {
        // The defaults are evaluated per call, so they reflect the product selected and the
        // channel at the moment of logging.
        statistic.reportOperation(eventName, productId, operationResult, failCode)
    }

    /**
     * 用于上报订阅相关的数据
     */
    private fun reportStatistic(eventName: String,
                                productId: String? = null,
                                operationResult: String? = null,
                                failCode: Int? = null,
                                errorCode: String? = null,
                                errorMessage: String? = null) {
        // A null productId is sent as "". The operationResult argument goes out as account, and
        // failCode goes out as errorCode.
        val channel = getStatusDispatcher()
        statistic.reportPayment(
            eventName,
            productId.orEmpty(),
            getOrderType(),
            channel,
            account = operationResult,
            errorCode = failCode,
            subscribeOrderId = null,
            originalOrderId = null
        )
    }

    //----- Utils ------//
    private fun joinProductIds(): String {
        val productList = getProducts()
        // This guard is needed: on an empty builder, deleteCharAt(length - 1) would be index -1
        // and throw.
        if (productList.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        productList.forEach {
            builder.append(it.getTitle()).append("#")
        }
        // Drops the trailing separator, so titles A, B and C become "A#B#C".
        builder.deleteCharAt(builder.length - 1)
        return builder.toString()
    }

    private fun logNewSubscribe(product: PurchaseProduct, account: String?) {
        // A null account is reported as an empty string.
        val accountValue = account ?: ""

        // Paid products log keyAction and newSubscribe; free products log only newSubscribe.
        if (!product.isFree()) {
            logProductEvent("keyAction", product, accountValue)
        }
        logProductEvent("newSubscribe", product, accountValue)
    }

    private fun logProductEvent(eventName: String, product: PurchaseProduct, account: String) {
        // product.getTitle() is passed both as the product id and as the name argument.
        statistic.reportSubscription(eventName, product.getTitle(), account, product.getTitle(), product.getPrice().toString())
    }

    /**
     * Supplies the channel that decides the order type, the operation result and the channel sent
     * with payment events.
     */
    protected abstract fun getStatusDispatcher(): PayChannel

}

/*
 * Connects an AbsPurchaseViewModel to a host activity and a PurchaseView. The view model's state
 * LiveData is observed with the host activity as lifecycle owner. Each emitted state first updates
 * the product cache and the selected product, and is then dispatched to both this object and
 * purchaseView as PurchaseStatusListener callbacks. The listener methods here are empty hooks for
 * subclasses. The account always comes from purchaseView, with null sent to the view model as an
 * empty string.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.ui.core.ProductMapper
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseState
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseStatusDispatcher
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseStatusListener

/**
 * purchaseView must also implement PurchaseStatusListener, because the lazily built dispatcher
 * casts it and would throw on the first updateState otherwise.
 */
abstract class AbsPurchaseViewModelLogic(protected val hostActivity: AppCompatActivity, protected val purchaseView: PurchaseView)
    : Observer<Any?>, PurchaseStatusListener {

    // region 成员变量

    /**
     * 状态分发器
     */
    private val statusDispatcher by lazy { PurchaseStatusDispatcher(*arrayOf(this, purchaseView as PurchaseStatusListener)) }

    /**
     * 产品列表缓存
     */
    protected val productsCache by lazy { mutableListOf<PurchaseProduct>() }

    /**
     * 已选择的产品缓存
     */
    var selectedProduct: PurchaseProduct? = null

    // endregion

    // region 抽象

    /**
     * VM实现
     */
    abstract val viewModel: AbsPurchaseViewModel

    // endregion

    // region 基本功能

    open fun getProductList(timeout: Long?, filter: ProductMapper?) {
        viewModel.getProductList(hostActivity, purchaseView.getAccount().orEmpty(), timeout, filter)
    }

    open fun startPurchase(product: PurchaseProduct) {
        // The product is recorded before the request is made, so it stays selected even if the
        // purchase later fails.
        selectedProduct = product

        viewModel.startPurchase(hostActivity, purchaseView.getAccount().orEmpty(), product)
    }

    open fun updateState(state: PurchaseState) {
        // Cache and selection are updated before dispatch, so listeners reached through the
        // dispatcher already see the new product list.
        applyState(state)
        statusDispatcher.dispatch(state)
    }

    /**
     * reset state
     */
    open fun resetState() {
        viewModel.resetState()
    }

    // endregion

    // region 状态观察

    /**
     * 观察支付状态
     */
    fun observeState() {
        // Because the host activity is the lifecycle owner, updates arrive only while it is
        // started, and the observer is removed automatically when it is destroyed.
        viewModel.stateLiveData.observe(hostActivity, this)
    }

    /**
     * 停止观察支付状态
     */
    fun stopObserving() {
        viewModel.stateLiveData.removeObserver(this)
    }

    // endregion

    // region 支付接口回调

    /**
     * 支付状态更新
     */
    override fun onChanged(state: Any?) {
        // Only PurchaseState values are expected here, and a null or any other value makes the
        // cast throw.
        updateState(state as PurchaseState)
    }

    /**
     * No-op hooks that subclasses override as needed.
     */
    override fun onInit() { }

    override fun onLoading() { }

    override fun onGetPreOrder(preOrderId: String) { }

    override fun onGetProductsSuccess(products: List<PurchaseProduct>) { }

    override fun onPurchaseSuccess(tradeId: String, orderId: String?) { }

    override fun onStart3rdPurchase() { }

    override fun onStartCheckOrder() { }

    override fun onPurchaseFailed(errorCode: Int, errorData: ErrorData) { }

    // endregion

    // region 产品获取

    fun getProducts(): MutableList<PurchaseProduct> {
        // Returns the cache itself rather than a copy, so callers see later replacements and any
        // change they make alters the cache.
        return productsCache
    }

    // endregion

    // region 辅助

    private fun applyState(state: PurchaseState) {
        when (state) {
            is PurchaseState.ProductsSuccessState -> {
                val newList = state.products

                // For example, a success with three products stores those three and selects the
                // first. An empty success clears both the cache and the selection.
                if (newList.isEmpty()) {
                    productsCache.clear()
                    selectedProduct = null
                } else {
                    productsCache.clear()
                    productsCache.addAll(newList)

                    selectedProduct = newList[0]
                }
            }
            is PurchaseState.ProductsFailedState -> {
                // A failed load also leaves no products and no selection, so nothing stale stays
                // selectable.
                productsCache.clear()
                selectedProduct = null
            }
            else -> { /* 其它状态不需要处理 */ }
        }
    }

    // endregion

}

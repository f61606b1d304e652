/*
 * Wraps the callback-based BuyoutManager2 calls and reports their progress as PurchaseState values
 * set on stateLiveData. Each public entry first emits LoadingState and then launches work on the
 * main dispatcher in the caller's lifecycleScope. Product queries are bridged into a suspend
 * function so that an optional timeout can cut them short. A successful list can be passed through
 * a ProductMapper before it is emitted. Purchases turn each PairCallback method into one state.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.payment

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.PairCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.BuyoutManager
import com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout.BuyoutManager2
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout.BuyoutProduct
import com.hd.wallpaper.backgrounds.purchase.ui.AbsPurchaseViewModel
import com.hd.wallpaper.backgrounds.purchase.ui.core.ProductMapper
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class BuyoutViewModel(app: Application) : AbsPurchaseViewModel(app) {
    override fun resetState() {
        super.resetState()
    }

    override fun getProductList(activity: AppCompatActivity, account: String, timeout: Long?, mapper: ProductMapper?) {
        stateLiveData.sequenceSetValue(PurchaseState.LoadingState)
        getProductListInternal(activity, account, timeout, mapper)
    }

    override fun startPurchase(activity: AppCompatActivity, account: String, product: PurchaseProduct) {
        stateLiveData.sequenceSetValue(PurchaseState.LoadingState)
        // A null source ends the flow with a failed state carrying -1 and error 11011, without
        // calling the manager. The LoadingState set just before is followed directly by that
        // failure.
        val realProduct = product.getSource<BuyoutProduct>()
        if (realProduct == null) {
            stateLiveData.sequenceSetValue(PurchaseState.PurchaseFailedState(-1, ErrorData(11011, "Error Product")))
        } else {
            activity.lifecycleScope.launch(Dispatchers.Main) {
                // Each callback maps to a state by what it emits, not by its name. onComplete
                // gives Start3rdPurchaseState, and onFailure passes a pre-order id into
                // PreOrderState. onFailureDetail gives PurchaseSuccessState with the trade id and
                // signature, and onError gives PurchaseFailedState.
                BuyoutManager2.purchase(activity, account, realProduct, object : PairCallback {
                    override fun onComplete() {
                        stateLiveData.sequenceSetValue(PurchaseState.Start3rdPurchaseState)
                    }

                    override fun onFailure(preOrderId: String) {
                        stateLiveData.sequenceSetValue(PurchaseState.PreOrderState(preOrderId))
                    }

                    override fun onFailureDetail(tradeId: String, signature: String) {
                        stateLiveData.sequenceSetValue(PurchaseState.PurchaseSuccessState(tradeId, signature))
                    }

                    override fun onError(errorCode: Int, errorData: ErrorData) {
                        stateLiveData.sequenceSetValue(PurchaseState.PurchaseFailedState(errorCode, errorData))
                    }
                })
            }
        }
    }

    private fun getProductListInternal(owner: LifecycleOwner, account: String, timeoutDuration: Long?, productFilter: ProductMapper?) {
        owner.lifecycleScope.launch(Dispatchers.Main) {
            // With no timeout, the query waits as long as the manager takes. A timeout is clamped
            // to at least 0. For example, -5 becomes 0, and withTimeoutOrNull then returns null at
            // once, giving ProductsFailedState(10001, "Timeout"). A timeout also cancels the
            // suspended query.
            val state = if (timeoutDuration == null) {
                queryProductList(account)
            } else {
                withTimeoutOrNull(timeoutDuration.coerceAtLeast(0)) { queryProductList(account) }
                        ?: PurchaseState.ProductsFailedState(10001, ErrorData(10001, "Timeout"))
            }
            // The mapper runs only on a successful result, and its output is emitted as a new
            // ProductsSuccessState. Failure states, and success states when no mapper is given,
            // are emitted as they are.
            if (state is PurchaseState.ProductsSuccessState && productFilter != null) {
                val mappedList = productFilter.convert(state.products)
                stateLiveData.sequenceSetValue(PurchaseState.ProductsSuccessState(mappedList))
            } else {
                stateLiveData.sequenceSetValue(state)
            }
        }
    }

    /**
     * Suspends until one of the two manager callbacks resumes it, and turns the callback result
     * into a single PurchaseState.
     */
    private suspend fun queryProductList(account: String): PurchaseState = suspendCancellableCoroutine { cont ->
        val context = getApplication<Application>()
        BuyoutManager2.queryProducts(context, account, object : BuyoutManager.ResultCallback<List<BuyoutProduct>> {
            override fun onSuccess(data: List<BuyoutProduct>) {
                val productList = arrayListOf<PurchaseProduct>()
                // Wraps each BuyoutProduct in a BuyoutPurchaseProduct and keeps the order. An
                // empty input list still produces a success state with an empty list.
                data.forEach { productList.add(BuyoutPurchaseProduct(it)) }
                cont.resumeWithValue(PurchaseState.ProductsSuccessState(productList))
            }

            override fun onError(errorCode: Int, errorData: ErrorData) {
                cont.resumeWithValue(PurchaseState.ProductsFailedState(errorCode, errorData))
            }
        })
    }
}

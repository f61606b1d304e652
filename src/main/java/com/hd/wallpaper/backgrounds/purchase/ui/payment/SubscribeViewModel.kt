/*
 * Turns SubscribeLogic2's listener-based product query and purchase request into suspending calls
 * and publishes their outcomes as PurchaseState values on stateLiveData. Each public entry point
 * first sets LoadingState, then launches on the main dispatcher in the activity's lifecycleScope,
 * so the work is cancelled and no result is posted once that lifecycle is destroyed. Product
 * loading can be bounded by a timeout and reshaped by a ProductMapper. A purchase ends in a
 * success or failure state, while a pre-order id can be posted mid-flight without ending the wait.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.payment

import android.app.Activity
import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.PairCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeLogic2
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeManager
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubProduct
import com.hd.wallpaper.backgrounds.purchase.ui.AbsPurchaseViewModel
import com.hd.wallpaper.backgrounds.purchase.ui.core.ProductMapper
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class SubscribeViewModel(app: Application) : AbsPurchaseViewModel(app) {

    override fun getProductList(
        activity: AppCompatActivity,
        account: String,
        timeoutMills: Long?,
        convert: ProductMapper?
    ) {
        // LoadingState is set synchronously before the coroutine starts, so observers see it
        // before any product result or timeout.
        stateLiveData.sequenceSetValue(PurchaseState.LoadingState)
        getProductListInternal(activity, account, timeoutMills, convert)
    }

    override fun startPurchase(
        activity: AppCompatActivity,
        account: String,
        product: PurchaseProduct
    ) {
        stateLiveData.sequenceSetValue(PurchaseState.LoadingState)
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Suspends until SubscribeLogic2 reports a final outcome; a PreOrderState may be
            // posted by the callback in the meantime.
            val state = purchaseSubscription(activity, account, product)
            stateLiveData.sequenceSetValue(state)
        }
    }

    override fun resetState() {
        super.resetState()
    }

    private fun getProductListInternal(
        lifecycleOwner: LifecycleOwner,
        account: String,
        timeoutDuration: Long?,
        productFilter: ProductMapper?
    ) {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // A null timeout waits indefinitely for the listener. Otherwise a negative value is
            // clamped to 0, which times out at once; e.g. a 3000 ms timeout with a listener
            // answering after 5000 ms cancels fetchProducts and yields ProductsFailedState with
            // code 20001.
            val state: PurchaseState = if (timeoutDuration == null) {
                fetchProducts(account)
            } else {
                withTimeoutOrNull(timeoutDuration.coerceAtLeast(0L)) {
                    return@withTimeoutOrNull fetchProducts(account)
                } ?: PurchaseState.ProductsFailedState(
                    20001,
                    ErrorData(20001, "Timeout")
                )
            }

            // The mapper runs only on success; failures and timeouts are posted unchanged, and a
            // null mapper posts the list of SubscriptionPurchaseProduct wrappers as built.
            if (state is PurchaseState.ProductsSuccessState && productFilter != null) {
                // 转换成指定的数据对象
                val newList = productFilter.convert(state.products)
                stateLiveData.sequenceSetValue(PurchaseState.ProductsSuccessState(newList))
            } else {
                stateLiveData.sequenceSetValue(state)
            }
        }
    }

    /**
     * Resumes once with the listener's outcome. Each SubProduct is wrapped in a
     * SubscriptionPurchaseProduct in the same order, so an empty list yields a success state with
     * no products, and onError keeps the listener's code and ErrorData.
     */
    private suspend fun fetchProducts(account: String): PurchaseState {
        return suspendCancellableCoroutine { continuation ->
            SubscribeLogic2
                .queryProductList(
                    getApplication(),
                    account,
                    object : SubscribeManager.ResultListener<List<SubProduct>> {
                        override fun onSuccess(data: List<SubProduct>) {
                            val result: MutableList<PurchaseProduct> = mutableListOf()
                            data.forEach { product -> result.add(SubscriptionPurchaseProduct(product)) }
                            continuation.resumeWithValue(PurchaseState.ProductsSuccessState(result))
                        }

                        override fun onError(code: Int, errorData: ErrorData) {
                            continuation.resumeWithValue(
                                PurchaseState.ProductsFailedState(
                                    code,
                                    errorData
                                )
                            )
                        }
                    })
        }
    }

    private suspend fun purchaseSubscription(
        activity: Activity,
        account: String,
        product: PurchaseProduct
    ): PurchaseState {
        // When getSource returns null, fails immediately with state code -1 and ErrorData code
        // 21010, without calling SubscribeLogic2 at all.
        val subProduct = product.getSource<SubProduct>() ?: return PurchaseState.PurchaseFailedState(
            -1,
            ErrorData(21010, "Error Product")
        )

        return suspendCancellableCoroutine { continuation ->
            SubscribeLogic2
                .requestPurchase(
                    activity, account, subProduct,
                    object : PairCallback {
                        // Posts PreOrderState straight to stateLiveData without resuming the
                        // continuation, so the coroutine keeps waiting for onFailureDetail or
                        // onError.
                        override fun onFailure(preOrderId: String) {
                            // 注意这里不再限制在挂起协程中运行
                            stateLiveData.sequenceSetValue(PurchaseState.PreOrderState(preOrderId))
                        }

                        // This callback produces PurchaseSuccessState, carrying tradeId and
                        // purchaseToken into the state in that order.
                        override fun onFailureDetail(tradeId: String, purchaseToken: String) {
                            continuation.resumeWithValue(
                                PurchaseState.PurchaseSuccessState(
                                    tradeId,
                                    purchaseToken
                                )
                            )
                        }

                        // The listener's code and ErrorData are passed through unchanged as the
                        // failed purchase state.
                        override fun onError(code: Int, errorData: ErrorData) {
                            continuation.resumeWithValue(
                                PurchaseState.PurchaseFailedState(
                                    code,
                                    errorData
                                )
                            )
                        }
                    })
        }
    }
}

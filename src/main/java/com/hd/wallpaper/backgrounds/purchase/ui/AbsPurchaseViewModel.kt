/*
 * Holds the purchase state as LiveData, starting at InitState, while subclasses implement product
 * loading and purchasing and publish each result through sequenceSetValue. Every write goes
 * through MainThread.ensureMainThread. resumeWithValue lets subclasses turn callback APIs into
 * coroutines without resuming a continuation that is already finished or cancelled.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.hd.wallpaper.backgrounds.purchase.ui.core.ProductMapper
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseState
import com.hd.wallpaper.backgrounds.purchase.utils.MainThread
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

abstract class AbsPurchaseViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * 支付状态
     */
    val stateLiveData: LiveData<PurchaseState> = MutableLiveData<PurchaseState>(PurchaseState.InitState)

    abstract fun getProductList(activity: AppCompatActivity, account: String, timeout: Long?, filter: ProductMapper?)

    abstract fun startPurchase(activity: AppCompatActivity, account: String, product: PurchaseProduct)

    open fun resetState() {
        // Puts InitState back so a new observer does not replay a state left over from an earlier
        // flow.
        stateLiveData.sequenceSetValue(PurchaseState.InitState)
    }

    /**
     * 顺序设置值
     */
    protected fun <T> LiveData<T>.sequenceSetValue(value: T) {
        (this as? MutableLiveData<T>)?.let { mutableLiveData ->
            MainThread.ensureMainThread {
                // If the receiver is not a MutableLiveData, the safe cast yields null and the
                // value is silently dropped.
                mutableLiveData.value = value
            }
        }
    }

    /**
     * 统一处理继续, 仅在 isActive 时执行
     */
    protected fun <T> CancellableContinuation<T>.resumeWithValue(value: T) {
        // Resuming a continuation that has already been resumed throws IllegalStateException, and
        // resuming a cancelled one has no use, so both cases are skipped.
        if (isActive) {
            resume(value)
        }
    }

}

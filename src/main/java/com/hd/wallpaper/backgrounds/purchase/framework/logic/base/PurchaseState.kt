/*
 * Keeps one purchase record in MMKV as Gson JSON and mirrors whether it exists in a LiveData.
 * Subclasses only choose the key. Every read parses the stored text again.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.base

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.product.PurchasedProduct
import com.torvetec.module.common.util.kit.MmkvUtils

/**
 * A purchase record kept as JSON under its key; purchasedLiveData follows whether one is stored.
 */
abstract class PurchaseState(private val key: String) {

    /**
     * Created on first access with the state stored at that moment; update and clear keep it
     * current after that.
     */
    val purchasedLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData(isPurchased()) }

    fun getPurchasedProduct(): PurchasedProduct? {
        val json = MmkvUtils.getString(key)
        if (json.isNullOrEmpty()) {
            return null
        }
        // Text that cannot be parsed counts as no purchase.
        return try {
            Gson().fromJson(json, PurchasedProduct::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun isPurchased(): Boolean = getPurchasedProduct() != null

    fun update(product: PurchasedProduct) {
        MmkvUtils.putString(key, Gson().toJson(product))
        // postValue lets update and clear run off the main thread; observers get the new value on
        // a later main-thread pass.
        purchasedLiveData.postValue(true)
    }

    fun clear() {
        MmkvUtils.putString(key, null)
        purchasedLiveData.postValue(false)
    }
}

/*
 * Shows a retention purchase dialog with a 15-second countdown, a price description and a retry
 * control. onCreate applies the opacity arguments, starts the countdown, wires the buttons and
 * then requests the product list. Both the success and the failure callback redraw through
 * refreshUi, which reads coreLogic.selectedProduct to choose between showing the price text and
 * showing the retry layout. The subscribe and retry buttons share antiShakeTimestamp, so an
 * accepted tap on either one blocks taps on both for 500 ms.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.dialog

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.databinding.DialogPurchaseRetainStyle1Binding
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.ui.AbsPurchaseActivity
import com.hd.wallpaper.backgrounds.purchase.ui.BasePurchaseRetainDialog
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.core.isTrial
import com.hd.wallpaper.backgrounds.purchase.ui.core.periodText
import com.hd.wallpaper.backgrounds.purchase.ui.core.priceText
import com.hd.wallpaper.backgrounds.purchase.ui.core.trialPeriodText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseRetainStyle1Dialog(purchaseActivity: AbsPurchaseActivity) : BasePurchaseRetainDialog(purchaseActivity) {

    /**
     * Binds to popupImplView on first access, which happens in initUI after super.onCreate.
     */
    private val binding by lazy {
        DialogPurchaseRetainStyle1Binding.bind(popupImplView)
    }

    override fun onCreate() {
        super.onCreate()

        initUI()
        initListener()
        // The product request runs last, after the views and listeners are set up.
        startBusiness()
    }

    override fun onGetProductsSuccess(products: List<PurchaseProduct>) {
        super.onGetProductsSuccess(products)
        refreshUi()
    }

    /**
     * A failure also redraws, so that a null selectedProduct brings up the retry layout.
     */
    override fun onGetProductsFailed(code: Int, errorData: ErrorData) {
        super.onGetProductsFailed(code, errorData)
        refreshUi()
    }

    private fun startBusiness() {
        getProductList()
    }

    private fun initUI() {
        setupOpacity()
        setupCounterTimer()
    }

    private fun initListener() {
        binding.closeImage.setOnClickListener {
            coreLogic.logCloseEvent()
            finishWithoutPurchased()
        }
        binding.subscribeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTimestamp = System.currentTimeMillis()
                // Taps within 500 ms of the last accepted tap are ignored: a tap at 1000 ms is
                // accepted, one at 1300 ms is dropped and one at 1501 ms is accepted.
                if (currentTimestamp - antiShakeTimestamp > 500) {
                    antiShakeTimestamp = currentTimestamp
                    // With no selected product the tap still resets the timestamp but starts
                    // nothing.
                    coreLogic.selectedProduct?.let { product ->
                        startPurchase(product)
                    }
                }
            }
        })
        binding.retryLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTimestamp = System.currentTimeMillis()
                if (currentTimestamp - antiShakeTimestamp > 500) {
                    antiShakeTimestamp = currentTimestamp
                    // The retry control hides itself during the request; refreshUi shows it again
                    // if no product is selected afterwards.
                    v.visibility = View.GONE
                    getProductList()
                }
            }
        })
    }

    private fun setupOpacity() {
        argsRetainCloseOpacity?.let { binding.closeImage.alpha = it }
        argsRetainPriceOpacity?.let { binding.priceDescText.alpha = it }
    }

    private fun setupCounterTimer() {
        // These starting digits hard-code 15, so they must change together with
        // sCounterDurationSec.
        binding.secondTensText.text = "1"
        binding.secondSingleText.text = "5"
        lifecycleScope.launch(Dispatchers.IO) {
            // Starts at 14 because 15 is already shown; each one-second tick shows the next value
            // down until 0 appears after 15 seconds. The digit writes switch to Main because the
            // coroutine runs on IO.
            var sec = PurchaseRetainStyle1Dialog.sCounterDurationSec - 1
            while (sec >= 0) {
                delay(1000)
                withContext(Dispatchers.Main) {
                    binding.secondTensText.text = "${sec / 10}"
                    binding.secondSingleText.text = "${sec % 10}"
                }
                sec--
            }
        }
    }

    private fun refreshUi() {
        // Product callbacks are ignored until the dialog is created, because the views may not be
        // bound yet.
        if (!isCreated) return
        val product = coreLogic.selectedProduct
        if (product == null) {
            binding.priceDescText.visibility = View.GONE
            binding.retryLayout.visibility = View.VISIBLE
            binding.titleText.text = getTitleLabel(null)
        } else {
            binding.priceDescText.visibility = View.VISIBLE
            binding.retryLayout.visibility = View.GONE
            binding.titleText.text = getTitleLabel(product)
            binding.priceDescText.text = getDescLabel(product)
        }
    }

    private fun getTitleLabel(product: PurchaseProduct?): String {
        // A null product falls through to the regular title.
        return if (product?.isTrial() == true) {
            context.getString(R.string.purchase_retain_style_1_title_trail)
        } else {
            context.getString(R.string.purchase_retain_style_1_title)
        }
    }

    private fun getDescLabel(product: PurchaseProduct): String {
        // Payment type "1" is a purchase, anything else a subscription
        return when (argsRetainPaymentType) {
            "1" -> {
                if (product.getPeriodUnit() == PurchaseProduct.PeriodUnit.Forever) {
                    context.resources.getString(
                        R.string.purchase_retain_price_desc_1_buy_forever,
                        product.priceText()
                    )
                } else {
                    // A count of 1 leaves out the number, so only the unit text is shown; a count
                    // of 3 puts "3" directly before the unit text.
                    val periodCount = product.getPeriodCount()
                    val periodUnitName = product.periodText()
                    context.resources.getString(
                        R.string.purchase_retain_price_desc_1_buy,
                        product.priceText(),
                        "${
                            if (periodCount == 1) {
                                ""
                            } else {
                                periodCount
                            }
                        }${periodUnitName}"
                    )
                }

            }
            else -> {
                // The trial string receives four arguments: trial count, trial period text, price
                // and period text.
                if (product.isTrial()) {
                    context.resources.getString(
                        R.string.purchase_retain_price_desc_1_sub_trail,
                        product.getTrialCount().toString(),
                        product.trialPeriodText(),
                        product.priceText(),
                        product.periodText()
                    )
                } else {
                    context.resources.getString(R.string.purchase_retain_price_desc_1_sub, product.priceText(), product.periodText())
                }
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_purchase_retain_style1
    }

    companion object {
        /**
         * Length of the countdown in seconds; also sets the starting value of the loop in
         * setupCounterTimer.
         */
        private const val sCounterDurationSec = 15
    }
}

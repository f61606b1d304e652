/*
 * Paywall screen that plays an asset video behind an auto-scrolling banner, asks the base purchase
 * activity for products, and then shows either a price line with a purchase button or a retry
 * button, depending on whether coreLogic ends up with a selected product. When the service
 * agreement is enabled, a purchase starts only after the agreement checkbox is ticked. Otherwise
 * acceptance is assumed. The video player follows the activity lifecycle: it pauses on pause,
 * resumes on resume and is released on destroy.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.style

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.databinding.ActivityPurchaseStyle2Binding
import com.hd.wallpaper.backgrounds.purchase.ui.BasePurchaseActivity
import com.hd.wallpaper.backgrounds.purchase.ui.adapter.Style1BannerAdapter
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.core.isTrial
import com.hd.wallpaper.backgrounds.purchase.ui.core.periodText
import com.hd.wallpaper.backgrounds.purchase.ui.core.priceText
import com.hd.wallpaper.backgrounds.purchase.ui.core.trialPeriodText
import com.hd.wallpaper.backgrounds.purchase.ui.style2.StyleItem
import com.kk.taurus.playerbase.entity.DataSource
import com.torvetec.module.common.video_player.VideoPlayerHelper

class PurchaseStyle2Activity : BasePurchaseActivity() {

    private val binding by lazy { ActivityPurchaseStyle2Binding.inflate(layoutInflater) }
    private val assistPlayer: VideoPlayerHelper by lazy { VideoPlayerHelper(this) }
    /**
     * Gates the purchase button. It starts false and becomes true either from the checkbox
     * listener or, when the agreement is disabled, unconditionally in setupViews.
     */
    private var agreementAccepted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
        // Views and listeners are bound before products are requested, so the success callback can
        // toggle the retry and purchase layouts right away.
        requestProducts()
    }

    override fun onResume() {
        super.onResume()
        // Resume the background video if it was left paused (state 4)
        if (assistPlayer.playerState == 4) {
            assistPlayer.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        assistPlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        assistPlayer.release()
    }

    override fun onGetProductsSuccess(products: List<PurchaseProduct>) {
        super.onGetProductsSuccess(products)
        // Runs after the base handling, then reads coreLogic.selectedProduct. A null selection
        // shows the retry layout instead of the purchase button.
        updatePurchaseButtons()
    }

    private fun requestProducts() {
        getProductList()
    }

    private fun setupViews() {
        applyAlphas()
        setupVideoBackground()
        setupBanner()
        binding.priceDescSubtitleText.text = getSubtitle()

        binding.closeImage.setOnClickListener {
            coreLogic.logCloseEvent()
            finishWithoutPurchased()
        }

        binding.restorePurchaseText.clickShadow {
            coreLogic.logRestoreClick()
            restorePurchase()
        }

        binding.purchaseLayout.clickShadow {
            if (agreementAccepted) {
                coreLogic.selectedProduct?.let { product -> startPurchase(product) }
            } else {
                Toast.makeText(this, getString(R.string.purchase_toast_config_user_agreement), Toast.LENGTH_SHORT).show()
            }
            // The protocol tap is logged whether or not a purchase started, and it records the
            // acceptance state at the moment of the tap.
            if (isEnableServiceAgreement()) {
                coreLogic.logUserProtocolClick(agreementAccepted)
            }
        }

        // Retry hides itself and fetches again. If that fetch succeeds but still leaves no
        // selected product, updatePurchaseButtons makes it visible again.
        binding.retryLayout.setOnClickListener { view ->
            view.visibility = View.GONE
            getProductList()
        }

        if (isEnableServiceAgreement()) {
            binding.userConfirmCheckBox.visibility = View.VISIBLE
            binding.userConfirmCheckBox.setOnCheckedChangeListener { _, isChecked ->
                coreLogic.logProtocolClick(isChecked)
                agreementAccepted = isChecked
                // The agreement text is opaque white when checked and translucent white (alpha
                // 0x73) when unchecked.
                binding.memberServiceAgreementText.setTextColor(
                    if (isChecked) Color.parseColor("#FFFFFFFF") else Color.parseColor("#73FFFFFF")
                )
            }
        } else {
            binding.userConfirmCheckBox.visibility = View.GONE
            // With the agreement disabled, the checkbox listener is never set, so this is the only
            // place acceptance is granted.
            agreementAccepted = true
        }

        binding.memberServiceAgreementText.setOnClickListener {
            // Checking the box fires the change listener only if it was unchecked, which sets
            // agreementAccepted and logs the change. The agreement is then shown.
            binding.userConfirmCheckBox.isChecked = true
            showServiceAgreement()
        }
    }

    private fun applyAlphas() {
        // Null opacities leave the layout's own alpha values in place. Price opacity applies to
        // both the price line and its subtitle.
        closeOpacity?.let { binding.closeImage.alpha = it }
        priceOpacity?.let {
            binding.priceDescText.alpha = it
            binding.priceDescSubtitleText.alpha = it
        }
    }

    private fun setupVideoBackground() {
        assistPlayer.bindAndPlay(binding.videoContainer, DataSource().apply {
            assetsPath = "subscribe/bg.mp4"
        })
    }

    private fun setupBanner() {
        binding.banner.apply {
            adapter = Style1BannerAdapter(StyleItem.createItems(2))
            autoPlayDuration = 1500.0
            centerScale = 1.0f
            autoPlaying = true
            itemSpace = 12
        }
    }

    /**
     * Called from the products-success callback to switch between the retry and purchase states.
     */
    private fun updatePurchaseButtons() {
        val product = coreLogic.selectedProduct
        if (product == null) {
            binding.retryLayout.visibility = View.VISIBLE
            binding.purchaseLayout.visibility = View.GONE
        } else {
            binding.retryLayout.visibility = View.GONE
            binding.purchaseLayout.visibility = View.VISIBLE
            binding.priceDescText.text = buildPriceDesc(product)
        }
    }

    private fun getSubtitle(): String {
        // Only paymentType "1" selects the one-time-buy text. Any other value, null included,
        // selects the subscription text.
        return if (paymentType == "1") {
            getString(R.string.purchase_price_desc_subtitle_2)
        } else {
            getString(R.string.purchase_price_desc_subtitle_1)
        }
    }

    private fun buildPriceDesc(product: PurchaseProduct): String {
        return if (paymentType == "1") {
            resources.getString(R.string.purchase_price_desc_2_buy, product.priceText())
        } else {
            // The trial format takes four arguments in this order: trial count, trial period,
            // price and billing period.
            if (product.isTrial()) {
                resources.getString(
                    R.string.purchase_price_desc_2_sub_trail,
                    product.getTrialCount().toString(), product.trialPeriodText(), product.priceText(), product.periodText()
                )
            } else {
                resources.getString(R.string.purchase_price_desc_2_sub, product.priceText(), product.periodText())
            }
        }
    }
}

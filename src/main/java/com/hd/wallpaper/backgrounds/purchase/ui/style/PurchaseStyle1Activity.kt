/*
 * Runs a purchase screen with a looping video background from the app's assets, an auto-scrolling
 * banner, a horizontal product list and a payment button. onCreate wires the views and then
 * requests products; when the base class reports success, refreshPurchaseState shows either the
 * selected product's price and purchase button or the retry layout. The selected product lives in
 * coreLogic and is changed by taps in the product adapter, which rebind the price and button text.
 * The purchase and restore taps share the inherited `delay` timestamp, so a tap on either one
 * blocks both for 500 ms. Payment texts and icons switch on paymentType "1" versus any other
 * value.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.style

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.databinding.ActivityPurchaseStyle1Binding
import com.hd.wallpaper.backgrounds.purchase.ui.BasePurchaseActivity
import com.hd.wallpaper.backgrounds.purchase.ui.adapter.Style1BannerAdapter
import com.hd.wallpaper.backgrounds.purchase.ui.adapter.Style1ProductAdapter
import com.hd.wallpaper.backgrounds.purchase.ui.core.ProductMapper
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct
import com.hd.wallpaper.backgrounds.purchase.ui.core.isTrial
import com.hd.wallpaper.backgrounds.purchase.ui.core.periodText
import com.hd.wallpaper.backgrounds.purchase.ui.core.priceText
import com.hd.wallpaper.backgrounds.purchase.ui.core.trialPeriodText
import com.hd.wallpaper.backgrounds.purchase.ui.style2.StyleItem
import com.kk.taurus.playerbase.entity.DataSource
import com.torvetec.module.common.video_player.VideoPlayerHelper

/**
 * 会员页样式 1
 *
 * - 逻辑层
 * - - 展示会员价格数据列表
 * - ui层
 * - - 背景视频
 * - - 用户协议
 * - - 滚动 banner
 * - - 获取商品信息失败的兜底
 */
class PurchaseStyle1Activity : BasePurchaseActivity() {

    private val binding by lazy { ActivityPurchaseStyle1Binding.inflate(layoutInflater) }
    private val assistPlayer by lazy { VideoPlayerHelper(this) }
    /**
     * Created on first access in setupProductList during onCreate, so it starts with whatever
     * coreLogic holds before the product request finishes. refreshPurchaseState submits the list
     * again later. An item tap changes only the selection and the texts, not view visibility.
     */
    private val productAdapter by lazy {
        Style1ProductAdapter().apply {
            submitProducts(this@PurchaseStyle1Activity.coreLogic.getProducts())
            setOnItemClick { product ->
                this@PurchaseStyle1Activity.coreLogic.selectedProduct = product
                bindProductPrice(product)
            }
        }
    }

    /**
     * Gate for the purchase button. It is true only after the checkbox is checked, or when the
     * agreement feature is off.
     */
    private var isAgreed = false
    /**
     * In test mode no mapper is supplied; otherwise the base class's filter is used.
     */
    override val productFilter: ProductMapper?
        get() = if (this.testMode) {
            null
        } else {
            super.productFilter
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
        loadInitialData()
    }

    override fun onResume() {
        super.onResume()
        // 4: player was paused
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
        // Releases the player after super.onDestroy. onPause and onResume only pause and resume
        // it, so the instance is reused until then.
        assistPlayer.release()
    }

    override fun onGetProductsSuccess(products: List<PurchaseProduct>) {
        super.onGetProductsSuccess(products)
        refreshPurchaseState()
    }

    private fun loadInitialData() {
        getProductList()
    }

    private fun setupViews() {
        applyAlpha()
        setupVideoBackground()
        setupBanner()
        setupProductList()

        // Set basic texts
        binding.paymentIcon.setImageResource(getPayIconRes())
        binding.paymentText.text = getPayTitle()
        binding.paymentDescText.text = getPayDescription()

        // Bind click events
        binding.closeImage.setOnClickListener { onCloseClick(it) }
        // Debounce shared with the purchase button. With delay=1000, a tap at 1400 is ignored (400
        // ≤ 500) and a tap at 1600 is accepted and sets delay=1600.
        binding.restorePurchaseText.setOnClickListener {
            val ts = System.currentTimeMillis()
            if (ts - delay > 500) {
                delay = ts
                coreLogic.logRestoreClick()
                restorePurchase()
            }
        }
        binding.purchaseLayout.setOnClickListener {
            val ts = System.currentTimeMillis()
            if (ts - delay > 500) {
                delay = ts
                // If agreed but no product is selected, the tap does nothing visible.
                if (isAgreed) {
                    coreLogic.selectedProduct?.let { startPurchase(it) }
                } else {
                    Toast.makeText(
                        this@PurchaseStyle1Activity,
                        getString(R.string.purchase_toast_config_user_agreement),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Logs the tap with the current agreement state whether or not a purchase was
                // started, but only while the agreement feature is enabled.
                if (isEnableServiceAgreement()) {
                    coreLogic.logUserProtocolClick(isAgreed)
                }
            }
        }
        binding.retryLayout.setOnClickListener { onRetryClick(it) }
        // 协议相关处理
        // 是否启用协议相关
        if (isEnableServiceAgreement()) {
            binding.userConfirmCheckBox.visibility = View.VISIBLE
            binding.userConfirmCheckBox.setOnCheckedChangeListener { _, isChecked ->
                onAgreementChanged(isChecked)
            }
        } else {
            binding.userConfirmCheckBox.visibility = View.GONE
            isAgreed = true
        }

        // Tapping this text also checks the box. That goes through onAgreementChanged only when
        // the listener above was registered.
        binding.memberServiceAgreementText.setOnClickListener { onAgreeAndPurchase(it) }
        binding.userAgreementDescText.setOnClickListener { onServiceAgreementClick(it) }
    }

    private fun setupProductList() {
        val priceRecycler = binding.priceRecycler
        val layoutManager = LinearLayoutManager(priceRecycler.context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        priceRecycler.adapter = productAdapter
        priceRecycler.layoutManager = layoutManager
        (priceRecycler.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
    }

    /**
     * Called after products load. A null selection is treated as a load failure: the purchase
     * button is hidden and retry is shown, while the price text stays INVISIBLE so it keeps its
     * layout space.
     */
    private fun refreshPurchaseState() {
        val selected = this.coreLogic.selectedProduct
        if (selected == null) {
            binding.priceDescText.visibility = View.INVISIBLE
            binding.purchaseLayout.visibility = View.GONE
            binding.retryLayout.visibility = View.VISIBLE
        } else {
            binding.priceDescText.visibility = View.VISIBLE
            binding.purchaseLayout.visibility = View.VISIBLE
            binding.retryLayout.visibility = View.GONE
            bindProductPrice(selected)
            // The price list is made visible here only in test mode; otherwise its visibility
            // comes from the layout.
            if (testMode) {
                binding.priceRecycler.visibility = View.VISIBLE
            }
        }
        // Resubmits the current products and forces a full rebind so the adapter reflects the
        // latest list and selection.
        productAdapter.submitProducts(coreLogic.getProducts())
        productAdapter.notifyDataSetChanged()
    }

    private fun setupVideoBackground() {
        val dataSource = DataSource().apply {
            // The path is relative to the app's assets folder.
            setAssetsPath("subscribe/bg.mp4")
        }
        assistPlayer.bindAndPlay(binding.videoContainer, dataSource)
    }

    private fun setupBanner() {
        val bannerView = binding.banner

        bannerView.setAdapter(Style1BannerAdapter(StyleItem.createItems(1)))
        bannerView.setAutoPlayDuration(1500.0)
        bannerView.setCenterScale(1.0f)
        bannerView.setAutoPlaying(true)
        bannerView.setItemSpace(12)
    }

    private fun applyAlpha() {
        // Null opacities leave the alpha set by the layout.
        closeOpacity?.let { binding.closeImage.alpha = it }
        priceOpacity?.let { binding.priceDescText.alpha = it }
    }

    private fun bindProductPrice(product: PurchaseProduct) {
        binding.priceDescText.text = getPriceDescription(product)
        binding.purchaseText.text = getConfirmButtonText(product)
    }

    private fun getPayIconRes(): Int {
        // Compares paymentType as a string. Any value other than "1", including null, falls to the
        // ic_alipay branch, and the next two methods use the same rule.
        return if (paymentType == "1") {
            R.mipmap.ic_wechat
        } else {
            R.mipmap.ic_alipay
        }
    }

    private fun getPayTitle(): String {
        return if (paymentType == "1") {
            getString(R.string.wechat_pay)
        } else {
            getString(R.string.alipay)
        }
    }

    private fun getPayDescription(): String {
        return if (paymentType == "1") {
            getString(R.string.wechat_pay_desc)
        } else {
            getString(R.string.alipay_desc)
        }
    }

    /**
     * Three cases: "1" shows the one-off price; otherwise a trial product shows its trial count
     * and trial period; otherwise it shows price per period.
     */
    private fun getPriceDescription(product: PurchaseProduct): String {
        return if (paymentType == "1") {
            getString(R.string.purchase_price_desc_1_buy, product.priceText())
        } else if (product.isTrial()) {
            getString(
                R.string.purchase_price_desc_1_sub_trail,
                product.getTrialCount().toString(),
                product.trialPeriodText()
            )
        } else {
            getString(
                R.string.purchase_price_desc_1_sub, product.priceText(), product.periodText()
            )
        }
    }

    /**
     * Only a trial product under a non-"1" payment type gets price and period on the button; every
     * other case uses the same activate text.
     */
    private fun getConfirmButtonText(product: PurchaseProduct): String {
        return if (paymentType == "1") {
            getString(R.string.purchase_confirm_activate)
        } else if (product.isTrial()) {
            getString(
                R.string.purchase_style1_sub_btn_desc,
                product.priceText(),
                product.periodText()
            )
        } else {
            getString(R.string.purchase_confirm_activate)
        }
    }

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        coreLogic.logCloseEvent()
        finishWithoutPurchased()
    }

    private fun onRetryClick(view: View) {
        // Hidden while the reload runs so it can't be tapped twice. In this class it is shown
        // again only by refreshPurchaseState when no product is selected.
        view.visibility = View.GONE
        getProductList()
    }
    private fun onAgreementChanged(isChecked: Boolean) {
        coreLogic.logProtocolClick(isChecked)
        isAgreed = isChecked
        // Full white when checked; otherwise white with alpha 0x73 (115/255, about 45%) to dim the
        // text.
        binding.memberServiceAgreementText.setTextColor(
            if (isChecked) Color.parseColor("#FFFFFFFF") else Color.parseColor(
                "#73FFFFFF"
            )
        )
    }

    private fun onAgreeAndPurchase(@Suppress("UNUSED_PARAMETER")view: View) {
        // 用户协议区域点击事件（点击后将check box设置为选中状态）
        binding.userConfirmCheckBox.isChecked = true
        // The box is checked before the agreement is shown, so opening it counts as consent.
        showServiceAgreement()
    }

    private fun onServiceAgreementClick(@Suppress("UNUSED_PARAMETER")view: View) {
        showPrivacyAgreement()
    }


}

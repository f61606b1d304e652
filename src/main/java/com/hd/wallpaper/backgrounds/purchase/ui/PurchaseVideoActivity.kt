/*
 * Abstract purchase screen with a background video and an auto-playing banner; subclasses provide
 * videoUri and bannerStyle. onCreate sets the content, wires the views, then requests the product
 * list. The player follows the lifecycle: it is paused in onPause, resumed in onResume only from
 * one state, and released in onDestroy. Buying is gated by agreementChecked, which starts true
 * when no agreement is required and otherwise follows the checkbox. Both click listeners share the
 * activity's delay timestamp, so taps on restore or purchase within 500 ms of the last accepted
 * one are ignored.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.cs.bd.utils.ToastUtils
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.databinding.ActivityPurchaseStyleVideoBinding
import com.hd.wallpaper.backgrounds.purchase.ui.adapter.Style1BannerAdapter
import com.hd.wallpaper.backgrounds.purchase.ui.style2.StyleItem
import com.kk.taurus.playerbase.entity.DataSource
import com.torvetec.module.common.video_player.VideoPlayerHelper

abstract class PurchaseVideoActivity : BasePurchaseActivity() {

    private val binding by lazy { ActivityPurchaseStyleVideoBinding.inflate(layoutInflater) }

    private val assistPlayer by lazy { VideoPlayerHelper(this) }

    /**
     * Read by PurchaseClickListener; it stays false until the box is checked, unless initViews
     * finds no agreement is required.
     */
    private var agreementChecked = false

    abstract val videoUri: Uri

    abstract val bannerStyle: Int

    /**
     * Defaults to the items for bannerStyle; subclasses may override it.
     */
    open val bannerProducts: List<StyleItem>
        get() = StyleItem.createItems(bannerStyle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
        // Requested after initViews, so the retry layout and other views are already wired when
        // results arrive.
        requestProducts()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only when playerState is 4; in any other state the player is left as it is.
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

    private fun requestProducts() {
        getProductList()
    }

    private fun initViews() {
        applyAlphas()
        setupPlayer()
        setupBanner()

        binding.priceDescSubtitleText.text = getPriceDescText()
        binding.closeImage.setOnClickListener { onCloseClick(it) }
        // The activity is passed twice, once as AbsPurchaseActivity for the shared delay and once
        // as PurchaseVideoActivity for coreLogic and purchase calls.
        binding.restorePurchaseText.setOnClickListener(RestorePurchaseClickListener(this, this))
        binding.purchaseLayout.setOnClickListener(PurchaseClickListener(this, this))
        binding.retryLayout.setOnClickListener { onRetryClick(it) }
        //是否需要强制勾选用户协议
        when (isEnableServiceAgreement()) {
            true -> {
                //初始化选框状态
                binding.userConfirmCheckBox.setVisibility(View.VISIBLE)
                binding.userConfirmCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    onAgreementChanged(buttonView, isChecked)
                }
            }
            else -> {
                binding.userConfirmCheckBox.setVisibility(View.GONE)
                // With the checkbox hidden, purchase is allowed without any agreement step.
                agreementChecked = true
            }
        }
        // Tapping the text checks the box. When the box is visible, this fires onAgreementChanged
        // and logs a protocol click, then the service agreement page opens.
        binding.memberServiceAgreementText.setOnClickListener { onAgreementRequiredClick(it) }
    }

    private fun applyAlphas() {
        // A null opacity keeps the alpha from the layout.
        closeOpacity?.let { binding.closeImage.alpha = it }
        priceOpacity?.let {
            binding.priceDescText.alpha = it
            binding.priceDescSubtitleText.alpha = it
        }
    }

    private fun setupPlayer() {
        val dataSource = DataSource()
        dataSource.setUri(videoUri)
        assistPlayer.bindAndPlay(binding.videoContainer, dataSource)
    }

    private fun setupBanner() {
        val banner = binding.banner
        banner.setAdapter(Style1BannerAdapter(bannerProducts))
        banner.setAutoPlayDuration(1500.0)
        banner.setCenterScale(1f)
        banner.setAutoPlaying(true)
        banner.setItemSpace(12)
    }

    private fun onCloseClick(view: View) {
        coreLogic.logCloseEvent()
        finishWithoutPurchased()
    }

    private fun getPriceDescText(): String {
        return getString(if (paymentType == "1") {
            R.string.purchase_price_desc_subtitle_2
        } else {
            R.string.purchase_price_desc_subtitle_1
        })
    }

    private fun onRetryClick(view: View) {
        // Hides the retry view before fetching again, so repeated taps cannot stack requests
        // through it.
        view.visibility = View.GONE
        getProductList()
    }

    private fun onAgreementChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Logs every change of the box, including the one caused by tapping the agreement text.
        coreLogic.logProtocolClick(isChecked)
        agreementChecked = isChecked
        binding.memberServiceAgreementText.setTextColor(
            if (isChecked) {
                Color.parseColor("#FFFFFFFF")
            } else {
                Color.parseColor("#73FFFFFF")
            }
        )
    }

    private fun onAgreementRequiredClick(view: View) {
        // If the box is already checked, setting it again fires no change listener, so no protocol
        // click is logged.
        binding.userConfirmCheckBox.isChecked = true
        showServiceAgreement()
    }

    class RestorePurchaseClickListener(private val activity: AbsPurchaseActivity,
                                       private val videoActivity: PurchaseVideoActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            // Debounce: with delay at 1000, a tap at 1400 is dropped (gap 400), and a tap at 1600
            // is accepted and moves delay to 1600.
            if ((currentTime - activity.delay) > 500L) {
                activity.delay = currentTime
                videoActivity.coreLogic.logRestoreClick()
                videoActivity.restorePurchase()
            }
        }
    }

    class PurchaseClickListener(private val activity: AbsPurchaseActivity,
                                private val videoActivity: PurchaseVideoActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if ((currentTime - activity.delay) > 500L) {
                activity.delay = currentTime
                // When the agreement is checked but no product is selected, the tap does nothing.
                when (videoActivity.agreementChecked) {
                    true -> {
                        // 用户协议已同意，执行购买
                        videoActivity.coreLogic.selectedProduct?.let { videoActivity.startPurchase(it) }
                    }
                    else -> {
                        ToastUtils.makeEventToast(videoActivity,
                            videoActivity.getString(R.string.purchase_toast_config_user_agreement), false)
                    }
                }
                // When the agreement is enabled, the checkbox state is logged on every accepted
                // tap, whether the purchase started or the toast was shown.
                if (videoActivity.isEnableServiceAgreement()) {
                    videoActivity.coreLogic.logUserProtocolClick(videoActivity.agreementChecked)
                }
            }
        }
    }

}

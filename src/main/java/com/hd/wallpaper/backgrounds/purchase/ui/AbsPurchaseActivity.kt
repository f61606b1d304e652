/*
 * Base screen for a purchase flow. On creation it reads the scene, style, payment and opacity
 * settings from the launching Intent into public fields, then looks up the Launcher registered for
 * that scene. The PurchaseView callbacks answer from those fields. Both finish paths notify the
 * launcher, unregister the scene from LauncherRegistry and close the activity on the main thread.
 * Restoring a purchase shows a blocking loading popup that the result callback is expected to
 * hide.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.purchase.scene.getColdStartDescription
import com.hd.wallpaper.backgrounds.purchase.framework.LauncherRegistry
import com.hd.wallpaper.backgrounds.purchase.framework.PurchaseManager
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.BooleanCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher.Launcher
import com.hd.wallpaper.backgrounds.toast.ToastUtils2
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.torvetec.module.common.AppHelper
import com.torvetec.module.common.util.UrlUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class AbsPurchaseActivity : AppCompatActivity(), PurchaseView {

    companion object {
        private const val TAG = "AbsPurchaseActivity"
        private const val DEFAULT_CLOSE_WHEN_CANCEL = true

        private const val K_ACCOUNT = "k_account"
        private const val K_SCENE_ID = "k_scene_id"
        private const val K_STYLE_ID = "k_style_id"
        private const val K_PAYMENT_TYPE = "k_payment_type"
        private const val K_CLOSE_WHEN_CANCEL = "k_close_when_cancel"
        private const val K_CLOSE_OPACITY = "k_close_opacity"
        private const val K_PRICE_OPACITY = "k_price_opacity"

        // 挽留弹窗参数
        private const val K_RETAIN_STYLE_ID = "k_retain_style_id"
        private const val K_RETAIN_PAYMENT_TYPE = "k_retain_payment_type"
        private const val K_RETAIN_CLOSE_OPACITY = "k_retain_close_opacity"
        private const val K_RETAIN_PRICE_OPACITY = "k_retain_price_opacity"

        private const val K_TEST_MODE = "k_test_model"
    }

    protected var launcher: Launcher? = null
        private set

    private var loadingPopup: BasePopupView? = null

    /**
     * 订阅账户
     */
    var subscribeAccount = ""

    /**
     * 场景 ID
     */
    var sceneId = ""

    /**
     * 订阅样式编号
     */
    var styleId = "1"

    /**
     * 支付类型编号
     */
    var paymentType = "2"

    /**
     * 关闭按钮透明度
     */
    var closeOpacity: Float? = null

    /**
     * 价格标签透明度
     */
    var priceOpacity: Float? = null

    /**
     * 支付取消时是否自动关闭页面
     */
    var closeWhenCancel = DEFAULT_CLOSE_WHEN_CANCEL

    // 挽留弹窗参数
    var retainStyleId = "0"
    var retainPaymentType = "2"
    var retainCloseOpacity: Float? = null
    var retainPriceOpacity: Float? = null

    /**
     * 测试模式功能，仅 Debug 包生效
     */
    var testMode = false

    /**
     * Time of the last accepted tap on the purchase or restore button, shared by both.
     */
    var delay = 0L

    /**
     * Computed once when the activity object is constructed, before onCreate, so isColdStart
     * reports the same value for the activity's whole life.
     */
    private val coldStart = computeColdStart()

    private fun computeColdStart(): Boolean {
        return AppHelper.isFirstLaunch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the lookup below, because findLauncher keys on sceneId, which stays ""
        // until the extras are read.
        readIntentExtras()

        // If this is null, both finish paths skip the launcher callback but still unregister the
        // scene and close.
        launcher = LauncherRegistry.findLauncher(sceneId)
    }

    override fun isEnableServiceAgreement(): Boolean {
        AppHelper.isChannelExcluded()
        return true
    }

    override fun isEnableUploadPhoneNumber(): Boolean {
        AppHelper.isChannelExcluded()
        return true
    }

    override fun isAutoCloseWhenPurchaseCancel(): Boolean {
        return closeWhenCancel
    }

    /**
     * The wait runs inside lifecycleScope, so if the activity is destroyed during the delay the
     * coroutine is cancelled and the launcher is not notified.
     */
    override fun finishWithPurchased(delay: Long) {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(delay)
            launcher?.onPurchased()
            // Unregistered after the launcher callback, so the callback runs while the scene is
            // still registered.
            LauncherRegistry.unregister(sceneId)
            finish()
        }

    }

    /**
     * The empty body keeps the back key from closing the screen, so leaving goes through the
     * finish methods and the launcher hears the outcome.
     */
    override fun onBackPressed() {
        //禁用返回键
    }

    /**
     * Follows the same order as finishWithPurchased, but reports onCancel and does not wait first.
     */
    override fun finishWithoutPurchased() {
        lifecycleScope.launch(Dispatchers.Main) {
            launcher?.onCancel()
            LauncherRegistry.unregister(sceneId)
            finish()
        }
    }

    override fun getAccount(): String {
        return subscribeAccount
    }

    override fun isColdStart(): Boolean {
        return coldStart
    }

    override fun getStatisticSceneID(): String {
        return sceneId
    }

    override fun getStatisticStyleId(): String {
        return styleId
    }

    /**
     * Each missing extra falls back to the same default as its field initialiser. Subclasses that
     * override this and still want these fields filled need to call super.
     */
    protected open fun readIntentExtras() {
        intent?.run {
            subscribeAccount = getStringExtra(K_ACCOUNT) ?: ""
            sceneId = getStringExtra(K_SCENE_ID) ?: ""
            styleId = getStringExtra(K_STYLE_ID) ?: "1"
            paymentType = getStringExtra(K_PAYMENT_TYPE) ?: "2"
            retainStyleId = getStringExtra(K_RETAIN_STYLE_ID) ?: "0"
            retainPaymentType = getStringExtra(K_RETAIN_PAYMENT_TYPE) ?: "2"
            closeWhenCancel = getBooleanExtra(K_CLOSE_WHEN_CANCEL, DEFAULT_CLOSE_WHEN_CANCEL)

            closeOpacity = getOptionalFloatExtra(K_CLOSE_OPACITY)
            priceOpacity = getOptionalFloatExtra(K_PRICE_OPACITY)
            retainCloseOpacity = getOptionalFloatExtra(K_RETAIN_CLOSE_OPACITY)
            retainPriceOpacity = getOptionalFloatExtra(K_RETAIN_PRICE_OPACITY)

            // 测试模式只在 Debug 包生效
            testMode = AppHelper.isDebugBuild && getBooleanExtra(K_TEST_MODE, false)

            LogUtils.i(TAG, "场景[${getColdStartDescription(sceneId)}]")
            LogUtils.i(TAG, " - 订阅样式[${styleId}] 支付类型[${paymentType}](1微信 2支付宝)")
            LogUtils.i(TAG, " - 按钮透明度[${closeOpacity}] 文本透明度[${priceOpacity}]")
            LogUtils.i(TAG, " - 挽留样式[${retainStyleId}] 支付类型[${retainPaymentType}](1微信 2支付宝)")
            LogUtils.i(TAG, " - 按钮透明度[${retainCloseOpacity}] 文本透明度[${retainPriceOpacity}]")
        }
    }

    fun showLoading(loading: Boolean) {
        if (loading) {
            // No popup is created while the activity is finishing or destroyed. The field is then
            // set to null, so a later showLoading(false) does nothing.
            loadingPopup = if (!this.isFinishing && !this.isDestroyed) {
                XPopup.Builder(this)
                    .isDestroyOnDismiss(false)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .isDestroyOnDismiss(true)
                    .asLoading(
                        "", R.layout.custom_center_impl_loading
                    )
                    .show()
            } else {
                null
            }
        } else {
            // Only the most recently shown popup is tracked. Calling showLoading(true) twice
            // without hiding in between leaves the first popup unreferenced.
            loadingPopup?.dismiss()
        }
    }

    /**
     * 恢复购买
     */
    protected fun restorePurchase(listener: BooleanCallback? = null) {
        // The default callback hides the loading popup in every outcome. Only a true result closes
        // the page as purchased, with no delay. A false result or an error shows a toast and keeps
        // the page open.
        val callback = listener ?: object : BooleanCallback {
            override fun onTrue() {
                showLoading(false)
                ToastUtils2.showToast(R.string.purchase_toast_restore_success)
                finishWithPurchased(0L)
            }

            override fun onFalse() {
                showLoading(false)
                ToastUtils2.showToast(R.string.purchase_toast_restore_none)
            }

            override fun onError(code: Int, errorData: ErrorData) {
                showLoading(false)
                ToastUtils2.showToast(R.string.purchase_toast_restore_failed)
            }
        }
        // Shown before the check so it covers the whole request. A caller-supplied listener
        // replaces the default one and must call showLoading(false) itself.
        showLoading(true)
        PurchaseManager.checkPurchase(this, getAccount(), callback)
    }

    /**
     * 显示服务协议
     */
    protected fun showServiceAgreement(
        httpUrl: String = "http://resource.example/wallpaper/1699426869869.html",
    ) {
        UrlUtils.openUrl(this, httpUrl)
    }

    /**
     * 显示隐私协议
     */
    protected fun showPrivacyAgreement(
        httpUrl: String = "http://resource.example/wallpaper/privacy.html",
    ) {
        UrlUtils.openUrl(this, httpUrl)
    }

    /**
     * -1.0f serves as the "absent" marker. For example, a missing K_CLOSE_OPACITY makes
     * getFloatExtra return -1.0f, which maps to null. An extra deliberately set to -1.0f is also
     * read as null.
     */
    private fun Intent.getOptionalFloatExtra(name: String): Float? {
        val value = getFloatExtra(name, -1.0f)
        return if (value == -1.0f) null else value
    }
}

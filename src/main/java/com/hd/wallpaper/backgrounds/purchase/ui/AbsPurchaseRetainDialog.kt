/*
 * A centered popup that acts as the PurchaseView for a retention offer and delegates most of that
 * role to the purchase activity it is built with. Scene id, payment type and the two optional
 * opacities are copied from that activity once, when the dialog is constructed. Account, cold
 * start, close-on-cancel and both finish paths are read from or passed to the activity on every
 * call. showDialog shows the popup only while the activity is still alive, and subclasses route
 * click handlers through a debounce that all clicks in one dialog share.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import android.view.View
import com.hd.wallpaper.backgrounds.purchase.statistic.statRetainStyleId
import com.hd.wallpaper.backgrounds.purchase.statistic.statSceneID
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * 购买保留弹框基类
 */
abstract class AbsPurchaseRetainDialog(private val purchaseActivity: AbsPurchaseActivity) : CenterPopupView(purchaseActivity), PurchaseView {

    companion object {

        /**
         * 防抖时长：500ms
         */
        const val AntiShakeDuration = 500L

    }

    /**
     * 上次防抖的时间戳
     */
    protected var antiShakeTimestamp: Long = 0

    /**
     * 通用参数：用于上下文场景标识
     */
    protected val argsSceneID: String = purchaseActivity.sceneId

    /**
     * 通用参数：用于标记采用的支付逻辑类型
     */
    protected val argsRetainPaymentType: String = purchaseActivity.retainPaymentType

    /**
     * 此为透明度值 type float
     */
    protected val argsRetainCloseOpacity: Float? = purchaseActivity.retainCloseOpacity

    /**
     * 此为透明度值 type float
     */
    protected val argsRetainPriceOpacity: Float? = purchaseActivity.retainPriceOpacity

    override fun getAccount(): String = purchaseActivity.getAccount()

    override fun isColdStart(): Boolean = purchaseActivity.isColdStart()

    /**
     * statSceneID maps the raw scene id to a statistics id, and when it returns null the raw id is
     * reported unchanged.
     */
    override fun getStatisticSceneID(): String {
        val sceneId = purchaseActivity.sceneId
        return statSceneID(sceneId) ?: sceneId
    }

    override fun getStatisticStyleId(): String = statRetainStyleId(purchaseActivity.retainStyleId)

    /**
     * The retention dialog never offers the service agreement or phone number upload, whatever the
     * activity is configured to do.
     */
    override fun isEnableServiceAgreement(): Boolean = false

    override fun isEnableUploadPhoneNumber(): Boolean = false

    override fun isAutoCloseWhenPurchaseCancel(): Boolean = purchaseActivity.closeWhenCancel

    override fun finishWithoutPurchased() {
        purchaseActivity.finishWithoutPurchased()
    }

    override fun finishWithPurchased(delay: Long) {
        purchaseActivity.finishWithPurchased(delay)
    }

    /**
     * Returns false without building anything once the host activity is finishing or destroyed, so
     * callers can tell that the dialog did not appear.
     */
    fun showDialog(): Boolean {
        if (purchaseActivity.isFinishing || purchaseActivity.isDestroyed) return false

        // 以自定义弹框方式构建并显示
        XPopup.Builder(purchaseActivity)
                .isDestroyOnDismiss(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .asCustom(this)
                .show()

        return true
    }

    /**
     * 防抖：距上次执行超过 AntiShakeDuration 才执行 block
     */
    protected fun antiShake(block: () -> Unit) {
        // The comparison is strict, so with a last timestamp of 1000 a call at 1500 is dropped and
        // a call at 1501 runs. The initial value of 0 lets the first call through.
        val now = System.currentTimeMillis()
        if (now - antiShakeTimestamp > AntiShakeDuration) {
            antiShakeTimestamp = now
            block.invoke()
        }
    }

    /**
     * 设置防抖 onClickListener
     */
    protected fun View.setAntiShakeOnClickListener(block: (view: View) -> Unit) {
        // The single timestamp is shared by every view wired through this extension, so a tap on
        // one button also blocks taps on any other button in the dialog for 500 ms.
        setOnClickListener { view ->
            antiShake { block.invoke(view) }
        }
    }

}

/*
 * Adds a one-time retention dialog to the purchase screen. The first call to
 * finishWithoutPurchased asks the subclass for a dialog built for retainStyleId. If that dialog is
 * shown, the page stays open. Later calls, and any attempt where no dialog appears, fall through
 * to the base close path.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

abstract class AbsPurchaseRetainActivity : AbsPurchaseActivity() {

    private val retainGuard = RetainDialogGuard()

    protected fun tryShowRetainDialog(): Boolean {
        return retainGuard.showOnce()
    }

    /**
     * 用户没有购买付款成功，挽留用户购买
     */
    override fun finishWithoutPurchased() {
        if (tryShowRetainDialog()) return
        super.finishWithoutPurchased()
    }

    /**
     * 创建挽留弹窗
     */
    protected abstract fun createRetainDialog(styleId: String): AbsPurchaseRetainDialog?

    /**
     * 挽留弹窗创建后、显示前回调
     */
    protected abstract fun onRetainDialogShown()

    protected inner class RetainDialogGuard {

        private var isShown = false

        private var retainDialog: AbsPurchaseRetainDialog? = null

        /**
         * 显示挽留弹窗
         */
        fun showOnce(): Boolean {
            // isShown is set before the dialog is created, so a null dialog or a failed show still
            // uses up the single attempt.
            if (isShown) return false
            isShown = true

            val dialog = createRetainDialog(retainStyleId)
            if (dialog == null) {
                return false
            }

            retainDialog = dialog

            // Called after the dialog exists but before it is shown.
            onRetainDialogShown()

            // Returns false when showDialog does not report true, so finishWithoutPurchased goes
            // on to close the page.
            return retainDialog?.showDialog() == true
        }
    }
}

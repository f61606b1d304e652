/*
 * Opens PurchaseStyle1Activity through Launchers built on the support's account and inspects the
 * dialogs it raises through ShadowDialog. The first test passes retain settings so that the close
 * button opens the retain dialog, then reads its countdown, which is split over two TextViews. The
 * second test builds a SubTranOrder by hand and opens UserPhoneDialog on it directly. After each
 * confirm it checks the server's phone map and the latest toast.
 */
package com.hd.wallpaper.backgrounds.purchase

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.purchase.PurchaseTestSupport.Companion.waitUntil
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher.Launcher
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubTranOrder
import com.hd.wallpaper.backgrounds.purchase.ui.UserPhoneDialog
import com.hd.wallpaper.backgrounds.purchase.ui.style.PurchaseStyle1Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Leaving the page opens the retain dialog with its product and countdown; the phone-number
 * dialog rejects a number its regex refuses and uploads a valid one.
 */
@RunWith(RobolectricTestRunner::class)
class RetainDialogJobTest {
    private lateinit var support: PurchaseTestSupport

    @Before
    fun setUp() {
        support = PurchaseTestSupport()
    }

    @After
    fun tearDown() {
        support.stop()
    }

    @Test
    fun closingThePageShowsTheRetainDialogWithItsCountdown() {
        // This launcher carries retain style 1 and retain payment type 2, which the second test's
        // launcher leaves out.
        val intent = support.launchIntent(Launcher("3", support.account, retainStyleId = "1", retainPaymentType = "2"))
        val activity = Robolectric.buildActivity(PurchaseStyle1Activity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<TextView>(R.id.textView_price_desc).text.isNotEmpty() }

        activity.findViewById<View>(R.id.imageView_close).performClick()
        // The wait polls until the latest dialog holds a tv_title view, so it ends only once the
        // retain layout is on screen, not on any earlier dialog.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_title) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // The page stays open while the retain dialog is up; it finishes only when the dialog's
        // own close button is clicked at the end.
        assertFalse(activity.isFinishing)
        val priceDesc = dialog.findViewById<TextView>(R.id.tv_price_desc)
        // The price line fills in after the dialog appears, so it is awaited on its own before its
        // text is compared.
        waitUntil { priceDesc.visibility == View.VISIBLE && priceDesc.text.isNotEmpty() }
        assertEquals("确定放弃免费试用吗？", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("免费试用3天，之后¥6.99/周", priceDesc.text.toString())

        val tens = dialog.findViewById<TextView>(R.id.tv_retain_second_tens)
        val single = dialog.findViewById<TextView>(R.id.tv_retain_second_single)
        // The countdown is split across two views; joined, they read 15 at first, and the 3000 ms
        // wait expects them to drop to 14.
        assertEquals("15", tens.text.toString() + single.text)
        waitUntil(3000) { tens.text.toString() + single.text == "14" }

        dialog.findViewById<View>(R.id.iv_close).performClick()
        waitUntil { activity.isFinishing }
    }

    @Test
    fun phoneDialogRejectsAnInvalidNumberAndUploadsAValidOne() {
        val intent = support.launchIntent(Launcher("4", support.account))
        val activity = Robolectric.buildActivity(PurchaseStyle1Activity::class.java, intent).setup().get()
        // The order is built with fixed ids and zero dates. The dialog receives it together with
        // the activity and a callback that sets dismissed.
        val order = SubTranOrder("T1", "T1", "P1", "com.alipay.week.1trial.sign6.99", "6.99", 0,
            0L, 0L, 0L, "6.99", "CNY", 1)
        var dismissed = false
        UserPhoneDialog(activity).showDialog(activity, order) { dismissed = true }
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.editText_phone_number) != null }
        val dialog = ShadowDialog.getLatestDialog()
        val phone = dialog.findViewById<EditText>(R.id.editText_phone_number)

        // These eleven digits fail the dialog's number check, so the confirm click gives the
        // invalid-number toast and nothing is recorded in the server's phone map.
        phone.setText("12345678901")
        dialog.findViewById<View>(R.id.textView_confirm).performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertNull(support.server.phones()[support.account])

        // An accepted number: the dismiss callback runs, and the server holds the number for the
        // account with a +86 prefix that the typed text lacks.
        phone.setText("13812345678")
        dialog.findViewById<View>(R.id.textView_confirm).performClick()
        waitUntil { dismissed }
        assertEquals("+8613812345678", support.server.phones()[support.account])
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertTrue(!dialog.isShowing)
    }
}

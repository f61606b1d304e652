/*
 * Opens each purchase page style from PurchaseTestSupport's launch intent, waits for the products
 * to load and checks the price texts. It then runs buyAndFail, which confirms, taps purchase and
 * waits for the page to finish. A new support object is created before each test and stopped after
 * it, and its server records the pre-orders that buyAndFail counts.
 */
package com.hd.wallpaper.backgrounds.purchase

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.purchase.PurchaseTestSupport.Companion.waitUntil
import com.hd.wallpaper.backgrounds.purchase.framework.PurchaseManager
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher.Launcher
import com.hd.wallpaper.backgrounds.purchase.ui.style.PurchaseStyle1Activity
import com.hd.wallpaper.backgrounds.purchase.ui.style.PurchaseStyle2Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The purchase page loads the products from the payment stand-in, shows price, period and
 * trial texts, and a purchase runs pre-order and Alipay and ends unpaid with the failure toast.
 */
@RunWith(RobolectricTestRunner::class)
class PurchasePageJobTest {
    /**
     * Created in setUp and stopped in tearDown, so each test has its own support server and
     * account.
     */
    private lateinit var support: PurchaseTestSupport

    @Before
    fun setUp() {
        support = PurchaseTestSupport()
    }

    @After
    fun tearDown() {
        support.stop()
    }

    private fun buyAndFail(activity: Activity) {
        // ToastUtils2 drops a message repeated within 2 s, as the other test's failure toast may be.
        Thread.sleep(2100)
        activity.findViewById<CheckBox>(R.id.checkBox_user_confirm).isChecked = true
        activity.findViewById<View>(R.id.linearLayout_purchase).performClick()
        // The page finishes when the unpaid purchase ends.
        waitUntil { activity.isFinishing }
        // Exactly one pre-order must reach the server, carrying the support's account.
        assertEquals(1, support.server.preOrders().size)
        assertEquals(support.account, support.server.preOrders().values.first().get("account").asString)
        // The latest toast must be the failure text, and afterwards the purchase manager must
        // report not ready.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertFalse(PurchaseManager.instance.isReady())
    }

    @Test
    fun style1ShowsTheTrialProductAndEndsUnpaid() {
        // A Launcher with style 1 and payment type 2 must resolve to PurchaseStyle1Activity.
        val intent = support.launchIntent(Launcher("1", support.account, styleId = "1", paymentType = "2"))
        assertEquals(PurchaseStyle1Activity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(PurchaseStyle1Activity::class.java, intent).setup().get()
        val priceDesc = activity.findViewById<TextView>(R.id.textView_price_desc)
        // Products load after setup, so the description must be visible and filled before the
        // texts are checked.
        waitUntil { priceDesc.visibility == View.VISIBLE && priceDesc.text.isNotEmpty() }

        assertEquals("免费试用3天，到期自动续费", priceDesc.text.toString())
        assertEquals("¥6.99/周 立即开通", activity.findViewById<TextView>(R.id.textView_purchase).text.toString())
        // Style 1's price list must hold exactly one product.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerView_price).adapter!!.itemCount)

        buyAndFail(activity)
    }

    @Test
    fun style2ShowsTheSelectedProductAndEndsUnpaid() {
        val intent = support.launchIntent(Launcher("2", support.account, styleId = "2", paymentType = "2"))
        // A Launcher with style 2 must resolve to PurchaseStyle2Activity.
        assertEquals(PurchaseStyle2Activity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(PurchaseStyle2Activity::class.java, intent).setup().get()
        val priceDesc = activity.findViewById<TextView>(R.id.textView_price_desc)
        // Style 2 waits on the text alone; its visibility is checked on the purchase row instead.
        waitUntil { priceDesc.text.isNotEmpty() }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearLayout_purchase).visibility)
        assertEquals("免费试用3天，之后¥6.99/周", priceDesc.text.toString())
        assertEquals("订阅会员，随时可取消", activity.findViewById<TextView>(R.id.textView_price_desc_subtitle).text.toString())
        // The retry row must stay gone after the products load.
        assertTrue(activity.findViewById<View>(R.id.linearLayout_retry).visibility == View.GONE)

        buyAndFail(activity)
    }
}

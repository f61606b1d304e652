/*
 * Drives the paywall's restore button twice against the loopback payment server, once with nothing
 * stored for the account and once after the test writes a subscription into the server's map for
 * that account. The Launcher subclass sets a captured flag from onPurchased, which the second wait
 * polls. PurchaseManager readiness and the VIP service are read after each click. The last part
 * starts the ad module's countdown strategy with PurchaseManager.isReady as its blocker and counts
 * ad views after a background-and-return cycle.
 */
package com.hd.wallpaper.backgrounds.purchase

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cs.bd.statistics.AdDataSources
import com.google.gson.JsonObject
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.purchase.PurchaseTestSupport.Companion.waitUntil
import com.hd.wallpaper.backgrounds.purchase.framework.PurchaseManager
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher.Launcher
import com.hd.wallpaper.backgrounds.purchase.ui.style.PurchaseStyle1Activity
import com.torvetec.module.ad.AdEntry
import com.torvetec.module.ad.adViews
import com.torvetec.module.ad.idle
import com.torvetec.module.ad.ids.AdSlotIds
import com.torvetec.module.ad.serveModule
import com.torvetec.module.common.router.ServiceRouter
import com.torvetec.module.common.router.vip.IVipService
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
 * Restore with no order on the server ends in the restore-none message; once the server
 * holds a subscription (set here, by the test alone) restore succeeds, the user is VIP and the
 * hot-start ad is blocked.
 */
@RunWith(RobolectricTestRunner::class)
class RestorePurchaseJobTest {
    private lateinit var support: PurchaseTestSupport

    @Before
    fun setUp() {
        support = PurchaseTestSupport()
    }

    @After
    fun tearDown() {
        // Teardown runs in this order: drop the subscription the test stored, reset
        // PurchaseManager and wait until it no longer reports ready, and only then stop the server
        // and clear the purchase.host property that points the app at it.
        support.server.subscriptions().clear()
        PurchaseManager.instance.reset()
        waitUntil { !PurchaseManager.instance.isReady() }
        support.stop()
    }

    @Test
    fun restoreFindsNothingThenTheSubscriptionTheServerHolds() {
        var purchased = false
        // onPurchased is the test's signal that the second restore finished; it sets the captured
        // flag that the later waitUntil polls.
        val launcher = object : Launcher("5", support.account) {
            override fun onPurchased() {
                purchased = true
            }
        }
        val activity = Robolectric.buildActivity(PurchaseStyle1Activity::class.java, support.launchIntent(launcher)).setup().get()
        // A non-empty price description shows the page has received its product, so the restore
        // button is clicked only after the page has loaded.
        waitUntil { activity.findViewById<TextView>(R.id.textView_price_desc).text.isNotEmpty() }

        activity.findViewById<View>(R.id.textView_restore_purchase).performClick()
        // The first click finds no order for the account on the server, so it ends in the
        // restore-none toast, and neither PurchaseManager nor the VIP service changes state.
        waitUntil { ShadowToast.getTextOfLatestToast() == "没有可恢复的购买" }
        assertFalse(PurchaseManager.instance.isReady())
        assertFalse(ServiceRouter.getService(IVipService::class.java).isVip)

        val order = JsonObject().apply {
            addProperty("tran_id", "T-restore")
            addProperty("cur_tran_id", "T-restore")
            addProperty("partner_tran_id", "A-restore")
            addProperty("product_id", "com.alipay.week.1trial.sign6.99")
            addProperty("renewal_price", "6.99")
            addProperty("sub_period", 0)
            addProperty("pay_date", System.currentTimeMillis())
            // Expiry is 7 * 24 * 3600 * 1000 = 604,800,000 ms after now, a week ahead, so the
            // stored subscription has not lapsed when it is restored.
            addProperty("expires_date", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L)
            addProperty("original_pay_date", System.currentTimeMillis())
            addProperty("price", "6.99")
            addProperty("currency_code", "CNY")
            addProperty("auto_renew", 1)
        }
        // The order is stored under the account id the support read from AccountManager, which is
        // the account the launcher was built with, so the next restore for this user finds it.
        support.server.subscriptions()[support.account] = mutableListOf(order)
        Thread.sleep(600)
        activity.findViewById<View>(R.id.textView_restore_purchase).performClick()
        // Success is awaited through the launcher callback; once it has fired, the success toast,
        // the finishing page, a ready PurchaseManager and VIP status are all expected together.
        waitUntil { purchased }
        assertEquals("恢复购买成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertTrue(PurchaseManager.instance.isReady())
        assertTrue(ServiceRouter.getService(IVipService::class.java).isVip)

        // The hot-start splash, with PurchaseManager as its blocker as the Application sets it, stays away.
        AdEntry.init(support.app, listOf(AppCompatActivity::class.java))
        AdEntry.onUserAgreed()
        serveModule(AdSlotIds.slot4Id, AdDataSources.GROMORE, 8, "gm_hot_splash")
        // This predicate plays the part of the paid flag in HotStartJobTest, where true keeps the
        // hot-start splash from showing; after the restore, isReady returns true.
        AdEntry.startCountdownStrategy(PurchaseManager.instance::isReady)
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        home.pause().stop()
        idle()
        // The pause/stop then restart/resume of the one activity is the background-and-return
        // cycle that brings up the hot-start splash, with the looper drained after each half.
        home.restart().resume()
        idle()
        assertTrue(adViews(home.get().window.decorView).isEmpty())
    }
}

package com.hd.wallpaper.backgrounds.purchase

import android.app.Application
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.base.services.payment.PaymentServer
import com.hd.wallpaper.backgrounds.StartTestSupport
import com.hd.wallpaper.backgrounds.account.AccountManager
import com.hd.wallpaper.backgrounds.purchase.framework.PurchaseManager
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher.Launcher
import com.torvetec.module.common.util.kit.MmkvUtils
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * The payment stand-in on loopback, the app's start steps for purchases (MMKV, device account,
 * PurchaseManager.reset once the SDKs may start) and a launch through the purchase Launcher.
 */
class PurchaseTestSupport {
    val app: Application = RuntimeEnvironment.getApplication()
    val server: PaymentServer = PaymentServer.start(0)
    val account: String

    init {
        StartTestSupport.giveAndroidId(app)
        System.setProperty("purchase.host", server.url())
        MmkvUtils.initMmkv(app)
        account = AccountManager.loadAccount()!!.userId
        PurchaseManager.instance.reset()
        waitUntil { !PurchaseManager.instance.isReady() }
    }

    /** Opens the page as its launcher does and hands back the intent the app started. */
    fun launchIntent(launcher: Launcher): Intent {
        launcher.launch(app)
        return shadowOf(app).nextStartedActivity
    }

    fun stop() {
        server.stop()
        System.clearProperty("purchase.host")
    }

    companion object {
        /** Runs the main looper until the condition holds; network answers arrive on other threads. */
        fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("condition not reached in time", condition())
        }
    }
}

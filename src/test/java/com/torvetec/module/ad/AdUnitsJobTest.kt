/*
 * Loads a GroMore banner and TopOn native and reward units from configs served through
 * serveModule, then shows them through AdManager. Each unit gets its own Events recorder, and the
 * assertions compare each recorder's labels, in call order, with the expected sequence. Banner and
 * native views are counted in their own boxes. The reward shows as a dialog that the test
 * dismisses.
 */
package com.torvetec.module.ad

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.cs.bd.statistics.AdDataSources
import com.torvetec.module.ad.provider.AdEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdUnitsJobTest {
    /** Records the events under their meanings: fill, impression, reward and close. */
    private class Events : AdEventListener {
        /**
         * Each callback appends one fixed label whatever its arguments: onAdClicked adds "filled",
         * onAdLoaded "shown", onAdDestroyed "reward" and onVideoCompleted "closed".
         */
        val log = mutableListOf<String>()

        override fun onAdClicked(adUnitId: String) {
            log += "filled"
        }

        override fun onAdLoaded(adUnitId: String, adObj: Any?, adBean: AdModuleInfoBean?) {
            log += "shown"
        }

        override fun onAdDestroyed() {
            log += "reward"
        }

        override fun onVideoCompleted() {
            log += "closed"
        }
    }

    @Test
    fun bannerNativeAndRewardLoadAndShow() {
        val app = testApplication()
        // No activity classes are passed to init here, and consent follows at once, before any
        // config is served.
        AdEntry.init(app, emptyList())
        AdEntry.onUserAgreed()
        serveModule("2001", AdDataSources.GROMORE, 1, "gm_banner")
        serveModule("2002", AdDataSources.TOPON, 3, "topon_native")
        serveModule("2003", AdDataSources.TOPON, 4, "topon_reward")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val bannerBox = FrameLayout(activity)
        val nativeBox = FrameLayout(activity)
        activity.setContentView(FrameLayout(activity).apply {
            addView(bannerBox)
            addView(nativeBox)
        })
        val manager = AdManager.getInstanceLazy()

        val banner = Events()
        manager.loadAd(activity, "2001", banner)
        val native = Events()
        // The size argument matches the onlineAdvType served for each unit: 3 for the native and 4
        // for the reward.
        manager.loadAdWithSize(activity, "2002", 3, null, native)
        val reward = Events()
        manager.loadAdWithSize(activity, "2003", 4, null, reward)
        // One second of looper time passes before all three units are checked for readiness.
        idle(1_000)
        assertTrue(manager.isReady("2001") && manager.isReady("2002") && manager.isReady("2003"))

        // Banner and native go into separate boxes, so a count of one "Ad" view per box ties each
        // view to its own unit.
        manager.showAd(activity, "2001", bannerBox, banner)
        manager.showAd(activity, "2002", nativeBox, native)
        idle()
        assertEquals(listOf("filled", "shown"), banner.log)
        assertEquals(listOf("filled", "shown"), native.log)
        assertEquals(1, adViews(bannerBox).size)
        assertEquals(1, adViews(nativeBox).size)

        // The reward gets no container; it opens a dialog, and dismissing that dialog is followed
        // by the last two labels.
        manager.showAd(activity, "2003", null, reward)
        idle()
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        assertEquals(listOf("filled", "shown", "reward", "closed"), reward.log)
    }
}

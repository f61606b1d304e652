package com.torvetec.module.ad

import android.app.Application
import android.util.Pair
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.torvetec.module.ad.ids.AdSlotIds
import com.torvetec.module.ad.provider.AdEventListener
import com.torvetec.module.common.buychannel.BuyChannelProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.annotation.Config

// A plain Application: the app activates an ad-channel user as soon as the buy tracker answers
// (InternalSdkHelper's listener), so the ECPM threshold is set up here by hand.
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class AdRevenueJobTest {
    @Test
    fun shownAdReachesRevenueStatisticsAndActivatesFromTheThresholdOn() {
        val app = testApplication()
        AdEntry.init(app, emptyList())
        AdEntry.onUserAgreed()
        BuyChannelProxy.init(app)
        AdRevenueTracker.enableActiveUser(true)
        BuyChannelProxy.buyChannelResult.value = Pair(true, "campaign")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)

        // The ad config file gives slot 1 an ECPM of 150 and slot 3 one of 350, around the bypass threshold of 200.
        show(activity, container, AdSlotIds.slot1Id)
        val uploads = ShadowLog.getLogsForTag("AdRevenueStatistics").map { it.msg }
        assertEquals(1, uploads.size)
        assertTrue(uploads[0], uploads[0].contains("unit=gromore_splash_1"))
        assertTrue(uploads[0], uploads[0].contains("type=8"))
        assertTrue(uploads[0], uploads[0].contains("module=1001"))
        assertTrue(uploads[0], uploads[0].contains("source=GroMore"))
        assertFalse(BuyChannelProxy.isUserActivated())

        show(activity, container, AdSlotIds.slot3Id)
        assertTrue(BuyChannelProxy.isUserActivated())
    }

    private fun show(activity: AppCompatActivity, container: FrameLayout, slot: String) {
        AdManager.getInstanceLazy().loadAd(activity, slot, object : AdEventListener {})
        idle(1_000)
        AdManager.getInstanceLazy().showAd(activity, slot, container, null)
        idle()
    }
}

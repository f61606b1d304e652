package com.torvetec.module.ad

import android.app.Application
import android.util.Pair
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.cs.bd.statistics.AdDataSources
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

@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class AdRevenueJobTest {
    @Test
    fun shownAdReachesRevenueStatisticsAndZeroEcpmDoesNotActivate() {
        val app = testApplication()
        AdEntry.init(app, emptyList())
        AdEntry.onUserAgreed()
        AdRevenueTracker.enableActiveUser(true)
        BuyChannelProxy.buyChannelResult.value = Pair(true, "campaign")
        serveModule(AdSlotIds.slot3Id, AdDataSources.GROMORE, 8, "gm_splash")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)

        AdManager.getInstanceLazy().loadAd(activity, AdSlotIds.slot3Id, object : AdEventListener {})
        idle(1_000)
        AdManager.getInstanceLazy().showAd(activity, AdSlotIds.slot3Id, container, null)
        idle()

        val uploads = ShadowLog.getLogsForTag("AdRevenueStatistics").map { it.msg }
        assertEquals(1, uploads.size)
        // The stand-in GroMore ad reports ECPM "0": revenue 0 for the splash type 8 of module 1003.
        assertTrue(uploads[0], uploads[0].contains("unit=gm_splash"))
        assertTrue(uploads[0], uploads[0].contains("type=8"))
        assertTrue(uploads[0], uploads[0].contains("module=1003"))
        assertTrue(uploads[0], uploads[0].contains("source=GroMore"))
        assertTrue(uploads[0], uploads[0].contains("revenue=0"))
        // Below the bypass threshold of 200 the user is not activated.
        assertFalse(BuyChannelProxy.isUserActivated())
    }
}

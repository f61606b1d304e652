package com.torvetec.module.ad

import androidx.appcompat.app.AppCompatActivity
import com.cs.bd.statistics.AdDataSources
import com.torvetec.module.ad.ids.AdSlotIds
import com.torvetec.module.ad.params.AdParamsFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColdStartSplashJobTest {
    @Test
    fun splashEndsOnLoadTimeoutAndOtherwiseShowsInTheSplashContainer() {
        val app = testApplication()
        AdEntry.init(app, emptyList())
        serveModule(AdSlotIds.slot3Id, AdDataSources.GROMORE, 8, "gm_splash")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val content = activity.window.decorView

        // Before consent the SDK is not initialised, so the load never finishes: the 60 s timeout ends it.
        val late = RecordingStateListener()
        AdEntry.createTimedStrategy(activity, false, late, System.currentTimeMillis())
        AdEntry.updateConfig(AdParamsFlag(false, "campaign"))
        idle(59_000)
        assertEquals(0, late.ended)
        idle(2_000)
        assertEquals(1, late.ended)
        assertTrue(late.shown.isEmpty())

        AdEntry.onUserAgreed()
        idle()
        val listener = RecordingStateListener()
        AdEntry.createTimedStrategy(activity, false, listener, System.currentTimeMillis())
        idle()
        assertEquals(listOf(AdSlotIds.slot3Id), listener.shown)
        assertEquals(1, adViews(content).size)
        assertEquals(0, listener.ended)

        idle(6_000)
        assertEquals(1, listener.ended)
        assertTrue(adViews(content).isEmpty())
    }
}

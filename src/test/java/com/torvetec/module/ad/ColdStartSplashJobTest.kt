package com.torvetec.module.ad

import androidx.appcompat.app.AppCompatActivity
import com.cs.bd.statistics.AdDataSources
import com.torvetec.module.ad.ids.AdSlotIds
import com.torvetec.module.ad.params.AdParamsFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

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

        // After consent, a first launch loads slots 1 and 2 and shows them one after the other.
        AdEntry.onUserAgreed()
        serveModule(AdSlotIds.slot1Id, AdDataSources.GROMORE, 8, "gm_splash_first")
        serveModule(AdSlotIds.slot2Id, AdDataSources.TOPON, 8, "topon_splash_second")
        idle()
        val listener = RecordingStateListener()
        AdEntry.createTimedStrategy(activity, true, listener, System.currentTimeMillis())
        idle(1_000)
        assertEquals(listOf(AdSlotIds.slot1Id), listener.shown)
        assertTrue(AdManager.getInstanceLazy().isReady(AdSlotIds.slot2Id))
        assertEquals(1, adViews(content).size)

        // Slot 1 closes after its countdown and slot 2 takes its place.
        idle(5_000)
        assertFalse(AdManager.getInstanceLazy().isReady(AdSlotIds.slot1Id))
        assertEquals(1, adViews(content).size)
        assertEquals(0, listener.ended)

        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        assertEquals(1, listener.ended)
        assertTrue(adViews(content).isEmpty())

        // Slot 2 has no fill and fails while slot 1 still loads: slot 1 is shown all the same.
        serveModule(AdSlotIds.slot2Id, 0, 8, "no_fill")
        val noFill = RecordingStateListener()
        AdEntry.createTimedStrategy(activity, true, noFill, System.currentTimeMillis())
        idle(1_000)
        assertEquals(listOf(AdSlotIds.slot1Id), noFill.shown)
    }
}

/*
 * Uses one AppCompatActivity as the splash and a second as home. The simple strategy on the
 * splash, plus updateConfig, leaves slot 7 ready without showing it. The activity strategy on home
 * then shows slot 7 as a dialog holding one ad view, and dismissing that dialog ends the
 * listener's flow once.
 */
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeInterstitialJobTest {
    @Test
    fun preloadedOnColdStartThenShownOnTheHomeActivity() {
        val app = testApplication()
        AdEntry.init(app, listOf(AppCompatActivity::class.java))
        AdEntry.onUserAgreed()
        serveModule(AdSlotIds.slot7Id, AdDataSources.TOPON, 2, "topon_inter")
        val splash = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // After a second of looper time slot 7 is ready but no dialog exists, so the unit is only
        // preloaded here.
        AdEntry.createSimpleStrategy(splash, false)
        AdEntry.updateConfig(AdParamsFlag(false, "campaign"))
        idle(1_000)
        assertTrue(AdManager.getInstanceLazy().isReady(AdSlotIds.slot7Id))
        assertEquals(null, ShadowDialog.getLatestDialog())

        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val listener = RecordingStateListener()
        AdEntry.createActivityStrategy(home, listener)
        idle()
        assertEquals(listOf(AdSlotIds.slot7Id), listener.shown)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(1, adViews(dialog.window!!.decorView).size)

        dialog.dismiss()
        idle()
        assertEquals(1, listener.ended)
    }
}

/*
 * Registers AppCompatActivity with AdEntry and starts the countdown strategy with a lambda over a
 * local paid flag, so changing the flag between cycles changes the outcome. Each backAndForth call
 * sends the one home activity to the background and back, and ad views are then counted on its
 * decor view.
 */
package com.torvetec.module.ad

import androidx.appcompat.app.AppCompatActivity
import com.cs.bd.statistics.AdDataSources
import com.torvetec.module.ad.ids.AdSlotIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HotStartJobTest {
    /**
     * Pause and stop, then restart and resume, with the looper drained after each half so posted
     * work runs before the next step.
     */
    private fun backAndForth(home: ActivityController<AppCompatActivity>) {
        home.pause().stop()
        idle()
        home.restart().resume()
        idle()
    }

    @Test
    fun splashShownOnReturnToForegroundUnlessPaid() {
        val app = testApplication()
        AdEntry.init(app, listOf(AppCompatActivity::class.java))
        AdEntry.onUserAgreed()
        serveModule(AdSlotIds.slot4Id, AdDataSources.GROMORE, 8, "gm_hot_splash")
        serveModule(AdSlotIds.slot8Id, AdDataSources.TOPON, 2, "topon_hot_inter")
        var paid = true
        AdEntry.startCountdownStrategy { paid }
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val decor = home.get().window.decorView

        // While paid is true the return shows nothing, and slot 4 is not even loading.
        backAndForth(home)
        assertTrue(adViews(decor).isEmpty())
        assertFalse(AdManager.getInstanceLazy().isLoading(AdSlotIds.slot4Id))

        // The lambda reads the flag again on the next return, so clearing it lets one splash ad
        // view appear.
        paid = false
        backAndForth(home)
        assertEquals(1, adViews(decor).size)

        // The splash closes after its countdown; within the 2 min interval a return shows no new splash.
        idle(6_000)
        assertTrue(adViews(decor).isEmpty())
        backAndForth(home)
        assertTrue(adViews(decor).isEmpty())
    }
}

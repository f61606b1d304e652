package com.hd.wallpaper.backgrounds.deeplink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A Kwai campaign link is parsed into DeepLinkState, which marks
 * the session's user for the wake-up report and stores the flag that shows the back button, and
 * the back button opens the backurl.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkJobTest {

    @Test
    fun kwaiLinkIsStoredAndTheBackButtonReturnsToIt() {
        val app = RuntimeEnvironment.getApplication()
        DeepLinkState.handleDeepLink(Uri.parse("hdwallpaper://deeplink?btn_name=快手&backurl=kwai%3A%2F%2Fback%3Fid%3D7"))

        assertTrue(DeepLinkManager.isDeepLinkHandled())
        assertTrue(DeepLinkState.hasDeepLinkType())
        assertTrue(DeepLinkManager.isKwaiUser())
        assertTrue(app.getSharedPreferences("DeepLink", 0).getBoolean("key_is_kwai_user", false))

        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(DeepLinkManager.returnToKwai(home))
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("kwai://back?id=7", intent.dataString)
    }
}

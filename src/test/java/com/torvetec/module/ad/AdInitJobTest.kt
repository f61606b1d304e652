/*
 * Checks that AdEntry.init alone leaves both ad SDK flags false. After onUserAgreed and a looper
 * drain, the init flag and both SDK readiness flags are true.
 */
package com.torvetec.module.ad

import android.app.Activity
import com.torvetec.module.ad.platforms.gromore.GroMoreSdkInitializer
import com.torvetec.module.ad.platforms.topon.TopOnSdkInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdInitJobTest {
    @Test
    fun initThenUserAgreedStartsBothAdSdks() {
        val app = testApplication()
        AdEntry.init(app, listOf(Activity::class.java))
        // The looper is drained so any work init posted has run before the flags are read; without
        // consent they stay false.
        idle()
        assertEquals(false, GroMoreSdkInitializer.initResult.value)
        assertEquals(false, TopOnSdkInitializer.ready.value)

        AdEntry.onUserAgreed()
        idle()

        assertTrue(AdContext.getInitFlag().get())
        assertEquals(true, GroMoreSdkInitializer.initResult.value)
        assertEquals(true, TopOnSdkInitializer.ready.value)
    }
}

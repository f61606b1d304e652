/*
 * The device account's user id is "aid_" followed by the secure ANDROID_ID. The first id made is
 * kept: after ANDROID_ID changes, loadAccount still returns the id built from the first value.
 */
package com.hd.wallpaper.backgrounds.account

import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.torvetec.module.common.util.kit.MmkvUtils
import com.torvetec.module.framework.base.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The device account is "aid_" and the ANDROID_ID, made once and then read back.
 */
@RunWith(RobolectricTestRunner::class)
class AccountIdJobTest {

    @Test
    fun accountIdIsMadeFromTheAndroidIdAndKept() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        MmkvUtils.initMmkv(app)

        assertEquals("aid_0123456789abcdef", AccountManager.loadAccount()!!.userId)
        // If ANDROID_ID changes after the first load, the next load must still return the same id,
        // so the id is not rebuilt on each load.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "fedcba9876543210")
        assertEquals("aid_0123456789abcdef", AccountManager.loadAccount()!!.userId)
    }
}

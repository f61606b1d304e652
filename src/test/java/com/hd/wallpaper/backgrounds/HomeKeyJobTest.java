/*
 * Sends the home-key close-dialogs broadcast twice and expects exactly one main_home_a000
 * statistic line.
 */
package com.hd.wallpaper.backgrounds;

import static com.hd.wallpaper.backgrounds.StartTestSupport.statLines;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyJobTest {

    @Test
    public void theHomeKeyIsReportedOnceAPress() {
        Application app = RuntimeEnvironment.getApplication();
        // Set to true before the broadcasts, as the consent screen would set it.
        TorveTecApplication.isCanInitSdkLiveData.setValue(true);

        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        app.sendBroadcast(home);
        app.sendBroadcast(home);
        // Both broadcasts are delivered during this idle, and one line for two identical sends
        // means the second must not be reported.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, statLines("main_home_a000").size());
    }
}

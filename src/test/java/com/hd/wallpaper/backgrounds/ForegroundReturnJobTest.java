/*
 * Checks that coming back to the foreground adds one app_start statistic line, while going to the
 * background adds none.
 */
package com.hd.wallpaper.backgrounds;

import static com.hd.wallpaper.backgrounds.StartTestSupport.idle;
import static com.hd.wallpaper.backgrounds.StartTestSupport.statLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hd.wallpaper.backgrounds.splash.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundReturnJobTest {

    @Test
    public void returningToTheForegroundReportsAppStart() throws Exception {
        StartTestSupport.giveAndroidId(RuntimeEnvironment.getApplication());
        StartTestSupport.installManifestProviders(RuntimeEnvironment.getApplication());
        // This is set as the consent screen would set it, so start-up work runs before the
        // agreement activity is built.
        TorveTecApplication.isCanInitSdkLiveData.setValue(true);
        ActivityController<AgreementActivity> screen = Robolectric.buildActivity(AgreementActivity.class).setup();
        idle(1000);
        // The count after setup is the baseline, so lines written at first start do not count.
        int before = statLines("app_start").size();

        screen.pause().stop();
        idle(1000);
        assertEquals(before, statLines("app_start").size());

        screen.start().resume();
        idle(1000);
        assertEquals(before + 1, statLines("app_start").size());
        // The new line sits at index before, as the first one added, and must contain the field
        // run "||app_start||1||||2||".
        assertTrue(statLines("app_start").get(before).contains("||app_start||1||||2||"));
    }
}

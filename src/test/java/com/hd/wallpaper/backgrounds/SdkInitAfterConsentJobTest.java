/*
 * Plays the consent step on a freshly installed app and checks what follows: ad module init,
 * first-launch state, the alive alarms, ad statistics reaching the app's reporter, the config
 * fetch, the rating config and the log switch.
 */
package com.hd.wallpaper.backgrounds;

import static com.hd.wallpaper.backgrounds.StartTestSupport.idle;
import static com.hd.wallpaper.backgrounds.StartTestSupport.statLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cs.bd.commerce.util.CustomAlarmManager;
import com.torvetec.module.ad.AdContext;
import com.torvetec.module.ad.util.StatisticsUploader;
import com.torvetec.module.common.AppHelper;
import com.torvetec.module.framework.util.log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SdkInitAfterConsentJobTest {

    @Test
    public void consentStartsTheSdksAndTheDelayedWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An install time of now makes the app count as freshly installed, which isFirstLaunch
        // then confirms.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        // The file is written before consent, so it already exists when the consent-triggered
        // start-up work runs.
        try (FileWriter logSwitch = new FileWriter(new File(app.getExternalFilesDir(""), "log_switch"))) {
            logSwitch.write("wallpaper/debug");
        }
        // Before consent, the ad module has not initialised.
        assertFalse(AdContext.INSTANCE.getInitFlag().get());

        // what the consent screen does
        TorveTecApplication.isCanInitSdkLiveData.setValue(true);

        // These checks follow setValue with no idling, so the consent observers must run at once
        // on this thread.
        assertTrue(AppHelper.INSTANCE.isFirstLaunch());
        assertTrue(AdContext.INSTANCE.getInitFlag().get());
        // AppInitializer: the alive reports wait for 5, 10, 20 and 30 minutes after install
        assertTrue(CustomAlarmManager.getInstance(app).getAlarm("Alive5").isAlarmActive(3105));
        assertTrue(CustomAlarmManager.getInstance(app).getAlarm("Alive30").isAlarmActive(3130));
        // the ad module's statistics reach the app's event reporter
        StatisticsUploader.INSTANCE.upload("ad_probe", "1", "", "", "", "", "", "", 1);
        // Exactly one line is expected for the probe event just uploaded.
        assertEquals(1, statLines("ad_probe").size());

        // Idling lets the posted config work run before its saved fetch time is checked.
        idle(1000);
        assertTrue(app.getSharedPreferences("config_get_model23", 0).getLong("KEY_GET_CONFIG_TIME", 0) > 0);
        // the config service's data file reaches the rating model
        assertEquals("2,3", app.getSharedPreferences("rate_model", 0).getString("KEY_CONFIG", null));
        // a log_switch file that does not match the fixed value leaves logging off
        assertFalse(Logger.isDebug());
    }
}

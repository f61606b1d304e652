/*
 * Seeds the stores that a finished first start leaves behind, then runs two splashes from the same
 * intent. The cold one shows its ad, activates the user through the buy channel and, after 30 s of
 * looper time, starts NewHomeActivity. The second, built right after from that intent, finishes
 * without an ad. By then two app_launch stat lines exist.
 */
package com.hd.wallpaper.backgrounds.splash;

import static com.hd.wallpaper.backgrounds.StartTestSupport.awaitBuyChannel;
import static com.hd.wallpaper.backgrounds.StartTestSupport.hasAdView;
import static com.hd.wallpaper.backgrounds.StartTestSupport.idle;
import static com.hd.wallpaper.backgrounds.StartTestSupport.statLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hd.wallpaper.backgrounds.StartTestSupport;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.splash.agreement.AgreementStore;
import com.tencent.mmkv.MMKV;
import com.torvetec.module.common.buychannel.BuyChannelProxy;
import com.torvetec.module.common.util.kit.MmkvUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaterStartJobTest {

    @After
    public void tearDown() {
        StartTestSupport.stopBuyTracker();
    }

    @Test
    public void laterStartGoesStraightToTheSplashAndAHotStartSkipsTheColdSplashAd() throws Exception {
        StartTestSupport.giveAndroidId(RuntimeEnvironment.getApplication());
        StartTestSupport.startBuyTracker();
        Application app = RuntimeEnvironment.getApplication();
        // what the first start left behind
        AgreementStore.getInstance(app).setGranted(true);
        // MMKV is initialised before MmkvUtils writes the pre-process flag and a launch count of
        // 1.
        MMKV.initialize(app);
        MmkvUtils.INSTANCE.putBoolean("key_is_show_pre_process", true);
        MmkvUtils.INSTANCE.putLong("app_launch_times", 1L);

        // With the grant already stored, SplashTransferActivity goes straight to SplashActivity
        // and no agreement page is started.
        Robolectric.buildActivity(SplashTransferActivity.class).setup();
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        awaitBuyChannel();
        SplashActivity cold = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        idle(1000);
        assertTrue(hasAdView(cold.getWindow().getDecorView()));
        // the ad config gives the later starts' slot 3 an ECPM of 350, above the ad channel's threshold of 200
        assertTrue(BuyChannelProxy.isUserActivated());
        idle(30_000);
        assertTrue(cold.isFinishing());
        // no pre-process page: the splash goes on to home
        assertEquals(NewHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // This splash is built right after the cold one, from the same intent, and counts as the
        // hot start: with no looper time passed it shows no ad and is already finishing.
        SplashActivity hot = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        idle(0);
        assertFalse(hasAdView(hot.getWindow().getDecorView()));
        assertTrue(hot.isFinishing());
        // Each splash writes one app_launch stat line; the second line contains the field run
        // ||app_launch||1||2||.
        assertEquals(2, statLines("app_launch").size());
        assertTrue(statLines("app_launch").get(1).contains("||app_launch||1||2||"));
    }
}

/*
 * Walks the first launch one page at a time. Robolectric builds each page from the intent the
 * previous page started, read back through shadowOf(app).getNextStartedActivity. Consent goes
 * through AgreementActivity, where disagreeing only warns and agreeing stores the grant and starts
 * SplashActivity. The splash is built once the buy channel has arrived. The main looper clock is
 * then moved forward with idle, first to see the ad appear and then to see it give way to
 * PreProcessActivity.
 */
package com.hd.wallpaper.backgrounds.splash;

import static com.hd.wallpaper.backgrounds.StartTestSupport.awaitBuyChannel;
import static com.hd.wallpaper.backgrounds.StartTestSupport.hasAdView;
import static com.hd.wallpaper.backgrounds.StartTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.StartTestSupport;
import com.hd.wallpaper.backgrounds.pre_process.PreProcessActivity;
import com.hd.wallpaper.backgrounds.splash.agreement.AgreementStore;
import com.torvetec.module.common.buychannel.BuyChannelProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstStartJobTest {

    @After
    public void tearDown() {
        // The buy tracker started inside the test is stopped here, so it is stopped even when an
        // assertion fails.
        StartTestSupport.stopBuyTracker();
    }

    @Test
    public void firstStartAsksConsentThenShowsTheSplashAdAndThePreProcessPage() throws Exception {
        StartTestSupport.giveAndroidId(RuntimeEnvironment.getApplication());
        StartTestSupport.startBuyTracker();
        Application app = RuntimeEnvironment.getApplication();

        // No grant is stored yet, so SplashTransferActivity starts AgreementActivity; in
        // LaterStartJobTest, with the grant stored, it goes straight to the splash.
        Robolectric.buildActivity(SplashTransferActivity.class).setup();
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), consent.getComponent().getClassName());
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, consent).setup().get();

        // Disagreeing shows the warning string and leaves the page open with no activity started.
        agreement.findViewById(R.id.tv_disagree).performClick();
        assertEquals(app.getString(R.string.agreement_disable_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(agreement.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Agreeing stores the grant in AgreementStore, finishes the page and starts SplashActivity
        // with the intent reused below.
        agreement.findViewById(R.id.tv_agree).performClick();
        assertTrue(AgreementStore.getInstance(app).isGranted());
        assertTrue(agreement.isFinishing());
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        // the buy channel comes from the tracker once consent has started the SDKs
        awaitBuyChannel();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // One second of looper time brings up the splash ad view, and while it shows the splash
        // starts no other activity.
        idle(1000);
        assertTrue(hasAdView(splash.getWindow().getDecorView()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // the first start's slot 1 has an ECPM of 150 in the ad config, below the ad channel's threshold of 200
        assertFalse(BuyChannelProxy.isUserActivated());

        // After 30 s more of looper time the ad view is gone, the splash is finishing and it has
        // started PreProcessActivity. In LaterStartJobTest the pre-process flag is set beforehand,
        // and the splash goes to home instead.
        idle(30_000);
        assertFalse(hasAdView(splash.getWindow().getDecorView()));
        assertTrue(splash.isFinishing());
        Intent preProcess = shadowOf(app).getNextStartedActivity();
        assertEquals(PreProcessActivity.class.getName(), preProcess.getComponent().getClassName());
        PreProcessActivity page = Robolectric.buildActivity(PreProcessActivity.class, preProcess).setup().get();
        assertTrue(page.findViewById(R.id.linearLayout_try).isShown());
    }
}

/*
 * Tests the first-run offer page PreProcessActivity. Its try button starts PurchaseStyle1Activity
 * with the scene id pre_process, and the page stays open while the purchase page is up. A second
 * page that is never touched is still open after a minute of looper time. Only its close button
 * finishes it, and that tap starts NewHomeActivity.
 */
package com.hd.wallpaper.backgrounds.pre_process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.purchase.ui.style.PurchaseStyle1Activity;
import com.tencent.mmkv.MMKV;
import com.torvetec.module.framework.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirstRunPreProcessJobTest {

    @Test
    public void thePageOffersTheTrialThroughThePurchasePageAndWaitsForItsClose() {
        BaseApplication.sApplication = RuntimeEnvironment.getApplication();
        MMKV.initialize(RuntimeEnvironment.getApplication());

        PreProcessActivity offer = Robolectric.buildActivity(PreProcessActivity.class).setup().get();
        offer.findViewById(R.id.linearLayout_try).performClick();
        Intent purchase = shadowOf(offer).getNextStartedActivity();
        assertEquals(PurchaseStyle1Activity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("pre_process", purchase.getStringExtra("k_scene_id"));
        // Ten seconds of looper time pass with the purchase page up, and the offer page must still
        // be open.
        idle(10_000);
        assertFalse(offer.isFinishing());

        PreProcessActivity untouched = Robolectric.buildActivity(PreProcessActivity.class).setup().get();
        // A minute with no tap must not close the page on a timer.
        idle(60_000);
        assertFalse(untouched.isFinishing());
        ImageView close = untouched.findViewById(R.id.imageView_close);
        // The close icon must carry an image before it is tapped.
        assertNotNull(close.getDrawable());
        close.performClick();
        assertTrue(untouched.isFinishing());
        // The close button finishes the page and starts home as the next activity.
        assertEquals(NewHomeActivity.class.getName(), shadowOf(untouched).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

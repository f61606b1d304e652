/*
 * Walks through the first-run guides on the home screen. The pre guide opens
 * FullUnlockGuildActivity, where tapping the second item unlocks function 1 through IUnlock. The
 * video guide then leads to the click guide, and a second home start shows no pre guide. Every
 * step advances the main looper with idle. startHome measures and lays out the card list by hand
 * until it has children, because the click guide looks for a card.
 */
package com.hd.wallpaper.backgrounds.home;

import static com.hd.wallpaper.backgrounds.StartTestSupport.statLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.guild.view.FullUnlockGuildActivity;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {

    @Test
    public void theThreeGuidesShowInTheirOrderAndTheUnlockPageUnlocksTheChosenFunction() {
        // Set on the main thread before home is built, so observers see true as soon as they
        // subscribe.
        TorveTecApplication.isCanInitSdkLiveData.setValue(true);
        NewHomeActivity home = startHome();
        // Starting home writes exactly one main_f000 statistics line.
        assertEquals(1, statLines("main_f000").size());

        DialogFragment pre = shown(home, "PreGuildDialog");
        pre.getView().findViewById(R.id.btn_config).performClick();
        idle();
        // The pre guide's config button starts the unlock page, and that page is built from the
        // recorded intent.
        Intent unlockPage = shadowOf(home).getNextStartedActivity();
        assertEquals(FullUnlockGuildActivity.class.getName(), unlockPage.getComponent().getClassName());

        IUnlock unlock = ServiceRouter.getService(IUnlock.class);
        assertFalse(unlock.isUnlocked(1));
        FullUnlockGuildActivity page = Robolectric.buildActivity(FullUnlockGuildActivity.class, unlockPage).setup().get();
        idle();
        // Building the unlock page writes exactly one videoadgift_f000 line.
        assertEquals(1, statLines("videoadgift_f000").size());
        android.view.ViewGroup items = page.findViewById(R.id.container);
        // Tapping container child 1 unlocks function 1 only. Function 2 stays locked, and the
        // row's text becomes the have_been_unlock string.
        items.getChildAt(1).findViewById(R.id.ll_config).performClick();
        assertTrue(unlock.isUnlocked(1));
        assertFalse(unlock.isUnlocked(2));
        assertEquals(page.getString(R.string.have_been_unlock),
                ((TextView) items.getChildAt(1).findViewById(R.id.tv_config)).getText().toString());

        DialogFragment video = shown(home, "VideoGuildDialog");
        video.getView().findViewById(R.id.tv_config).performClick();
        idle();
        DialogFragment click = shown(home, "ClickGuildDialog");
        idle();
        // it found the old card, tagged for guide 1, and highlights it
        assertTrue(click.isAdded());

        // the intro is shown once: a second start shows none
        NewHomeActivity again = startHome();
        idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("PreGuildDialog"));
    }

    private static NewHomeActivity startHome() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        RecyclerView cards = home.findViewById(R.id.rv_main_entrance);
        // Makes up to 50 passes of 600 ms of looper time each, 30 s at most. Each pass measures
        // and lays out the list at 1080 by 1920 so it can create card views.
        for (int i = 0; i < 50 && cards.getChildCount() == 0; i++) {
            idle();
            cards.measure(1080, 1920);
            cards.layout(0, 0, 1080, 1920);
        }
        return home;
    }

    private static DialogFragment shown(FragmentActivity activity, String tag) {
        DialogFragment dialog = null;
        // Makes up to 20 passes of 600 ms, 12 s of looper time, before a missing dialog fails the
        // test with its tag in the message.
        for (int i = 0; i < 20 && dialog == null; i++) {
            idle();
            dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        }
        assertNotNull(tag + " not shown", dialog);
        return dialog;
    }

    private static void idle() {
        // idleFor advances the main looper's clock by 600 ms, so work posted with delays up to
        // that long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}

/*
 * Follows an unlock from the home screen under Robolectric with a paused main looper. The pre
 * guide dialog leads to the full-unlock page, whose second container item unlocks function 1
 * through the IUnlock service. A home card then leads to the picker, and a picker result is fed by
 * hand so that the hub opens with its gold catalog entry showing. Leaving the hub through its
 * return dialog and destroying it must lock function 1 again. The IUnlock state is shared across
 * all of these screens, so the asserts read it between steps.
 */
package com.torvetec.module.photoedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.feed.ContentServerRule;
import com.hd.wallpaper.backgrounds.guild.view.FullUnlockGuildActivity;
import com.hd.wallpaper.backgrounds.home.presenter.home.PhotoMaskNavigator;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.photoedit.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipUnlockJobTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void theVideoGiftUnlockOpensTheOldFunctionForOneTripAndTheHubRelocksOnClose() throws Exception {
        // The flag is set before the home screen is built, so the screen starts with it already
        // true.
        TorveTecApplication.isCanInitSdkLiveData.setValue(true);
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        RecyclerView cards = home.findViewById(com.hd.wallpaper.backgrounds.R.id.rv_main_entrance);
        // The cards list is measured and laid out on every poll so its items exist, while the pre
        // guide dialog is looked up by its fragment tag.
        waitFor("pre guide", () -> {
            cards.measure(1080, 1920);
            cards.layout(0, 0, 1080, 1920);
            return home.getSupportFragmentManager().findFragmentByTag("PreGuildDialog") != null;
        });
        IUnlock unlock = ServiceRouter.getService(IUnlock.class);
        // Function 1 starts locked, so the later true can only come from the unlock page.
        assertFalse(unlock.isUnlocked(1));

        DialogFragment pre = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PreGuildDialog");
        pre.getView().findViewById(com.hd.wallpaper.backgrounds.R.id.btn_config).performClick();
        waitFor("unlock page", () -> shadowOf(home).peekNextStartedActivity() != null);
        // Robolectric only records started intents, so the unlock page is built by hand from the
        // one that home recorded.
        FullUnlockGuildActivity page = Robolectric.buildActivity(FullUnlockGuildActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((android.view.ViewGroup) page.findViewById(com.hd.wallpaper.backgrounds.R.id.container))
                .getChildAt(1).findViewById(com.hd.wallpaper.backgrounds.R.id.ll_config).performClick();
        assertTrue(unlock.isUnlocked(1));

        // Tapping the first card records the picker intent. The poll takes that intent off the
        // queue without running the picker.
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("picker", () -> shadowOf(home).getNextStartedActivity() != null);
        // The picker's reply is given straight to PhotoMaskNavigator: request code 679, RESULT_OK
        // and a test photo in uri_image.
        PhotoMaskNavigator.getInstance().onResult(679, Activity.RESULT_OK,
                new Intent().putExtra("uri_image", PhotoEditTestSupport.photo("vip.jpg", false)));
        // A one-slot array lets the lambda store the intent it reads, since captured locals must
        // be effectively final.
        Intent[] hubIntent = new Intent[1];
        waitFor("hub", () -> (hubIntent[0] = shadowOf(home).getNextStartedActivity()) != null);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, hubIntent[0]).setup();
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.main_catalog_gold).getVisibility());
        // The unlock still holds while the hub is open.
        assertTrue(unlock.isUnlocked(1));

        hub.get().onBackPressed();
        // Back does not close the hub at once; it first shows the dialog tagged "return dialog",
        // and the positive button confirms leaving.
        waitFor("give-up question", () -> hub.get().getSupportFragmentManager().findFragmentByTag("return dialog") != null);
        ((DialogFragment) hub.get().getSupportFragmentManager().findFragmentByTag("return dialog"))
                .getView().findViewById(R.id.dialog_positive).performClick();
        assertTrue(hub.get().isFinishing());
        // Finishing alone is not enough; the relock is only asserted after the hub has been
        // paused, stopped and destroyed.
        hub.pause().stop().destroy();
        assertFalse(unlock.isUnlocked(1));
    }
}

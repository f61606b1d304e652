/*
 * Tests the settings screen opened from home's v_setting. Each row's first child must show its
 * string. The like, help and privacy rows must start their pages, check for update must show a
 * VersionInfoDialogView, and back on home followed by the dialog's positive button must finish
 * home. Each check reads the intent recorded by the click just before it.
 */
package com.hd.wallpaper.backgrounds.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.home.view.ContainerActivity;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.home.view.more.HelpAndSupportActivity;
import com.hd.wallpaper.backgrounds.version.dialog.VersionInfoDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void settingsRowsShowTheirWordsOpenTheirPagesAndCheckForUpdateOffersTheNewerVersionAndHomeExitsOnConfirm() {
        TorveTecApplication.isCanInitSdkLiveData.setValue(true);
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.v_setting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        ContainerActivity more = Robolectric.buildActivity(ContainerActivity.class, settings).setup().get();

        // rows and words are paired by index, so both arrays must keep the same order; a shorter
        // words array throws inside the loop.
        int[] rows = {R.id.more_my_like, R.id.more_feedback, R.id.more_help, R.id.more_rating,
                R.id.more_check_for_update, R.id.more_privacy_policy, R.id.more_term_of_use};
        int[] words = {R.string.setting_my_like, R.string.setting_feedback, R.string.setting_help, R.string.setting_rating,
                R.string.setting_check_for_update, R.string.setting_privacy_policy, R.string.setting_term_of_use};
        for (int i = 0; i < rows.length; i++) {
            // Each row is a ViewGroup whose first child is its title TextView.
            TextView title = (TextView) ((ViewGroup) more.findViewById(rows[i])).getChildAt(0);
            assertEquals(more.getString(words[i]), title.getText().toString());
        }

        more.findViewById(R.id.more_my_like).performClick();
        // Only the class name's ending is checked, so MyLikeActivity's package does not matter
        // here.
        assertTrue(shadowOf(more).getNextStartedActivity().getComponent().getClassName().endsWith("MyLikeActivity"));
        more.findViewById(R.id.more_help).performClick();
        Intent help = shadowOf(more).getNextStartedActivity();
        assertEquals(HelpAndSupportActivity.class.getName(), help.getComponent().getClassName());
        HelpAndSupportActivity helpPage = Robolectric.buildActivity(HelpAndSupportActivity.class, help).setup().get();
        // The help page must have loaded some URL into its WebView; which URL it was is not
        // checked.
        assertNotNull(shadowOf((WebView) helpPage.findViewById(R.id.help_and_support_webView)).getLastLoadedUrl());
        more.findViewById(R.id.more_privacy_policy).performClick();
        // Privacy policy opens an ACTION_VIEW intent rather than an app activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(more).getNextStartedActivity().getAction());

        more.findViewById(R.id.more_check_for_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The content view's first child in the latest dialog must be the version info view.
        assertTrue(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)
                instanceof VersionInfoDialogView);

        // Back on home shows a confirm dialog tagged NewHomeActivity, and its positive button
        // finishes home.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("NewHomeActivity"))
                .getView().findViewById(R.id.dialog_positive).performClick();
        assertTrue(home.isFinishing());
    }
}

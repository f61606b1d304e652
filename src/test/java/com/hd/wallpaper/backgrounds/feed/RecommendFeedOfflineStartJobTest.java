package com.hd.wallpaper.backgrounds.feed;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static com.hd.wallpaper.backgrounds.feed.RecommendFeedJobTest.shown;
import static com.hd.wallpaper.backgrounds.feed.RecommendFeedJobTest.startFeed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In a JVM of its own: any feed page's CodeEvent puts RecommendFragment into its loading state,
 * which hides the retry, and the pages that other tests leave behind still post them.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedOfflineStartJobTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void aStartWithTheServerDownShowsTheRetryThatRecovers() throws Exception {
        server.down();
        // home starts the preload of the feed, which fails
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        View root = startFeed().getWindow().getDecorView();
        ViewPager pager = root.findViewById(R.id.viewpager);
        waitFor("retry shown", () -> shown(root, R.id.tv_retry));

        server.up();
        root.findViewById(R.id.tv_retry).performClick();
        waitFor("pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // a later feed does not wait on the failed preload
        ViewPager later = startFeed().findViewById(R.id.viewpager);
        waitFor("later feed", () -> later.getAdapter() != null && later.getAdapter().getCount() == 2);
    }
}

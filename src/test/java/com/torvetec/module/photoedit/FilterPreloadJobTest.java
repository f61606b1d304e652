/*
 * Checks that building the home activity alone fills the filter cache. Under the content server
 * rule, it waits until filter_sp holds a non-empty filter_cache115001 string, then requires a
 * positive lastCacheTime.
 */
package com.torvetec.module.photoedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.hd.wallpaper.backgrounds.feed.ContentServerRule;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterPreloadJobTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void homePreloadsTheFilterCatalogIntoTheFilterCache() {
        // These are the filter_sp preferences the filter tests back-date. An absent key reads as
        // an empty string, so the wait continues until the home screen writes it.
        SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("filter_sp", 0);
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        waitFor("filter catalog cached", () -> !cache.getString("filter_cache115001", "").isEmpty());
        assertTrue(cache.getLong("lastCacheTime", 0) > 0);
    }
}

/*
 * Opens NewHomeActivity against ContentServerRule's server. It checks that the entrance list shows
 * four cards whose labels match four string resources, in that order. It then opens
 * ContainerActivity with RecommendFragment, as the wallpaper entry does, and waits until the
 * feed's ViewPager has at least one page.
 */
package com.hd.wallpaper.backgrounds.feed;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.view.ContainerActivity;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void homeShowsItsCardsAndTheFeedPageLoads() {
        Application app = RuntimeEnvironment.getApplication();
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        RecyclerView cards = home.findViewById(R.id.rv_main_entrance);
        // The adapter may still be null when polling starts, so null is checked before the count.
        waitFor("entrance cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 4);
        // Measuring and laying out the list creates its child views. The labels are read from the
        // children in on-screen order, and List.equals compares that order too.
        cards.measure(1080, 1920);
        cards.layout(0, 0, 1080, 1920);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            labels.add(((TextView) cards.getChildAt(i).findViewById(R.id.tv_label)).getText().toString());
        }
        assertEquals(List.of(app.getString(R.string.function_old), app.getString(R.string.function_hair_change),
                app.getString(R.string.function_filter), app.getString(R.string.function_gender_change)), labels);

        // The extras name the fragment class and the title, the same intent
        // RecommendFeedJobTest.startFeed builds.
        Intent feed = new Intent(app, ContainerActivity.class)
                .putExtra("fragment_class", RecommendFragment.class.getName())
                .putExtra("title", app.getString(R.string.function_wallpaper));
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, feed).setup().get();
        ViewPager pages = container.findViewById(R.id.viewpager);
        waitFor("feed pages", () -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
    }
}

/*
 * Runs CategoryDetailActivity against the content server that ContentServerRule starts for each
 * test. Each test loads page 1 of module 114943 and takes a category from its first child module.
 * open() then lets CategoryDetailActivity.start build the intent and builds the activity from it.
 * The tests wait on the list's adapter while the main looper runs. They check the title, a tap
 * that starts WallPaperDetialActivity, paging by moving at the list's end, and a pull to refresh,
 * including one with the server stopped and one for a category with no wallpapers.
 */
package com.hd.wallpaper.backgrounds.feed;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.loadModule;
import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.category.bean.CategoryDetailBean;
import com.hd.wallpaper.backgrounds.category.view.CategoryDetailActivity;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CategoryTagSearchJobTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void tagSearchOpensTheCategoryPageWithResults() throws Exception {
        // The category modules are the children of page 1's first child module.
        ModuleDataBean categories = loadModule(114943, 1).getChildmodules().get(0);
        ModuleDataBean abstractModule = categories.getChildmodules().get(0);
        assertEquals(115317, abstractModule.getModuleId());

        CategoryDetailActivity activity = open(abstractModule);

        RecyclerView list = activity.findViewById(R.id.category_detail_list);
        waitFor("tag results", () -> list.getAdapter().getItemCount() > 0);
        assertEquals("Abstract", ((TextView) activity.findViewById(R.id.category_detail_title)).getText().toString());
        // tag 203 holds four wallpapers, two per page
        assertEquals(2, list.getAdapter().getItemCount());

        // A raw int passed to measure() is a MeasureSpec whose top two mode bits are zero, so the
        // mode is UNSPECIFIED with size 1080 or 1920. Measuring and laying out creates the child
        // views, so getChildAt(0) is not null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // The shadow records the started intent instead of launching it, so the test can read its
        // target class.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperDetialActivity.class.getName(), detail.getComponent().getClassName());

        // a finger that keeps moving at the list's end for a second asks for the next page once
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // At an exact 60 px height the list is shorter than its rows, so each up-and-down
            // scroll pair happens at its end. The pair leaves the position unchanged, so every
            // pass repeats the same move. The loop runs for one second of wall-clock time,
            // sleeping 10 ms after each pass.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 60);
            list.scrollBy(0, 1);
            list.scrollBy(0, -1);
            // one event of the main thread at a time, between the moves
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Waits for at least four rows, so any surplus from repeated requests shows up in the
        // exact check at the end.
        waitFor("second page", () -> list.getAdapter().getItemCount() >= 4);
        // a pull to refresh on the last page ends at once
        pullToRefresh(activity);
        // each of the four wallpapers once
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedPullToRefreshStopsTheSpinner() throws Exception {
        CategoryDetailActivity activity = open(loadModule(114943, 1).getChildmodules().get(0).getChildmodules().get(0));
        RecyclerView list = activity.findViewById(R.id.category_detail_list);
        waitFor("tag results", () -> list.getAdapter().getItemCount() > 0);

        // a pull while the server is down: page 2 fails
        server.down();
        // The only check is that pullToRefresh returns: its wait fails the test if the spinner
        // still turns after 60 seconds.
        pullToRefresh(activity);
    }

    @Test
    public void anEmptyCategorySaysSo() {
        CategoryDetailActivity activity = open(loadModule(114943, 1).getChildmodules().get(0).getChildmodules().get(2));
        View empty = activity.findViewById(R.id.category_detail_empty);
        // isShown is true only when the view and every ancestor are visible and attached.
        waitFor("empty message", empty::isShown);
        assertEquals(false, activity.findViewById(R.id.category_detail_list).isShown());
    }

    /** Opens a category's page as a tag search does. */
    private static CategoryDetailActivity open(ModuleDataBean module) {
        Application app = RuntimeEnvironment.getApplication();
        // The application's shadow records the intent start() sends, and that same intent builds
        // the activity, so the page gets exactly the extras start() puts in.
        CategoryDetailActivity.start(app, new CategoryDetailBean(CategoryDetailBean.COMMON, module), 1);
        return Robolectric.buildActivity(CategoryDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Pulls the page to refresh and waits until the spinner stops. */
    private static void pullToRefresh(CategoryDetailActivity activity) throws Exception {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.category_detail_refresh);
        // mListener is private to SwipeRefreshLayout. Reading it by reflection lets onRefresh be
        // called without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Returns only after the page itself has turned the spinner off.
        waitFor("refresh ended", () -> !refresh.isRefreshing());
    }
}

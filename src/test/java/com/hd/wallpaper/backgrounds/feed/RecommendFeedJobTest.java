package com.hd.wallpaper.backgrounds.feed;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.view.OnlineStreamPage;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecommendFeedJobTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private AppCompatActivity activity;
    private RecyclerView firstPageList;

    private void openFeed() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().visible().get();
        RecommendFragment fragment = new RecommendFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewPager pager = fragment.getView().findViewById(R.id.viewpager);
        // the root module 115023 has two child modules, one page each
        waitFor("root module", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        waitFor("first page attached", () -> pager.getChildCount() > 0);
        OnlineStreamPage page = (OnlineStreamPage) pager.getChildAt(0);
        firstPageList = page.findViewById(R.id.rv_tab);
        waitFor("first module page", () -> firstPageList.getAdapter() != null && firstPageList.getAdapter().getItemCount() > 0);
    }

    @Test
    public void feedLoadsPagesOfTheRootModule() {
        openFeed();
        // page 1 of module 115101: "Popular" (title + 4 cells) and "Cities" (title + 3 cells)
        assertEquals(9, firstPageList.getAdapter().getItemCount());

        int last = firstPageList.getAdapter().getItemCount() - 1;
        firstPageList.scrollToPosition(last);
        waitFor("list end shown", () -> ((LinearLayoutManager) firstPageList.getLayoutManager()).findLastVisibleItemPosition() == last);
        dragUp(firstPageList);
        // page 2 ("Nature": title + 3 cells) is added below page 1
        waitFor("second module page", () -> firstPageList.getAdapter().getItemCount() == 13);
    }

    private static void dragUp(View view) {
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 500, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_MOVE, x, y - 120, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 1500, MotionEvent.ACTION_UP, x, y - 120, 0));
    }

    @Test
    public void tappingAnItemOpensTheWallpaperDetail() {
        openFeed();
        waitFor("cells laid out", () -> firstPageList.getChildCount() > 1);
        firstPageList.getChildAt(1).performClick();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, ((java.util.List<?>) detail.getSerializableExtra("contentInfos")).size());
    }
}

package com.hd.wallpaper.backgrounds.feed;

import static com.hd.wallpaper.backgrounds.StartTestSupport.hasAdView;
import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.home.view.ContainerActivity;
import com.hd.wallpaper.backgrounds.home.view.OnlineStreamPage;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RecommendFeedJobTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private ContainerActivity activity;
    private ViewPager pager;
    private RecyclerView firstPageList;

    /** The wallpaper entry, as PhotoMaskNavigator opens it. */
    static ContainerActivity startFeed() {
        Application app = RuntimeEnvironment.getApplication();
        Intent feed = new Intent(app, ContainerActivity.class)
                .putExtra("fragment_class", RecommendFragment.class.getName())
                .putExtra("title", app.getString(R.string.function_wallpaper));
        return Robolectric.buildActivity(ContainerActivity.class, feed).setup().get();
    }

    private void openFeed() {
        activity = startFeed();
        pager = activity.findViewById(R.id.viewpager);
        // the root module 115023 has two child modules, one page each
        waitFor("root module", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // both pages are attached, the first one first
        waitFor("pages attached", () -> pager.getChildCount() == 2);
        firstPageList = page(0).findViewById(R.id.rv_tab);
        waitFor("first module page", () -> firstPageList.getAdapter() != null && firstPageList.getAdapter().getItemCount() > 0);
    }

    private OnlineStreamPage page(int index) {
        return (OnlineStreamPage) pager.getChildAt(index);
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

    private boolean newBadgeShown(int position) {
        RecyclerView.ViewHolder holder = firstPageList.findViewHolderForAdapterPosition(position);
        return holder != null && shown(holder.itemView, R.id.iv_new);
    }

    static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void aServerErrorShowsTheRetryAndRetryRecovers() throws Exception {
        openFeed();
        OnlineStreamPage page = page(0);
        assertTrue(firstPageList.isShown());
        assertEquals(false, shown(page, R.id.tv_retry));

        server.down();
        // the pull to refresh, once pulled far enough (Robolectric runs no view animation)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page)).onRefresh();
        waitFor("retry shown", () -> shown(page, R.id.tv_retry));
        assertEquals(false, firstPageList.isShown());

        server.up();
        page.findViewById(R.id.tv_retry).performClick();
        waitFor("list shown again", () -> firstPageList.isShown() && firstPageList.getAdapter().getItemCount() == 9);
    }

    @Test
    public void theFeedShowsAnAdRowFromTheAdSdk() {
        // what the consent screen does: the ad SDKs start
        TorveTecApplication.isCanInitSdkLiveData.setValue(true);
        openFeed();
        pager.setCurrentItem(1);
        RecyclerView list = page(1).findViewById(R.id.rv_tab);
        waitFor("ad row", () -> list.getAdapter() != null && hasAdView(list));
    }

    @Test
    public void tappingAnItemOpensTheWallpaperDetailAndClearsItsNewBadge() {
        openFeed();
        // the third cell of "Popular" is the new wallpaper 30005
        firstPageList.scrollToPosition(3);
        waitFor("new badge shown", () -> newBadgeShown(3));
        firstPageList.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor("new badge cleared", () -> !newBadgeShown(3));

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, ((java.util.List<?>) detail.getSerializableExtra("contentInfos")).size());
    }
}

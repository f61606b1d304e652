/*
 * Runs the wallpaper feed, RecommendFragment inside ContainerActivity, against ContentServerRule's
 * server. openFeed() lets the ad SDKs start, opens the feed, and waits for both ViewPager pages,
 * the first tab's rows and its ad row. It also fills the activity, pager and firstPageList fields
 * the helpers read, so each test runs it first, directly or through spotlightRow(). Tests find
 * rows by adapter view type (100 is the ad row), scroll or lay out lists, and send touches through
 * the decor view. They read started intents from the activity's shadow and detect finished
 * pictures through Glide's request tag.
 */
package com.hd.wallpaper.backgrounds.feed;

import static com.hd.wallpaper.backgrounds.StartTestSupport.hasAdView;
import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.base.services.content.ContentServer;
import com.bumptech.glide.request.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.category.view.CategoryDetailActivity;
import com.hd.wallpaper.backgrounds.home.view.ContainerActivity;
import com.hd.wallpaper.backgrounds.home.view.OnlineStreamPage;
import com.hd.wallpaper.backgrounds.home.view.recommend.PageJumpEvent;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.event.EventManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendFeedJobTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * Null until openFeed() runs; JUnit makes a new instance for each test, so these fields never
     * carry over between tests.
     */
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
        // what the consent screen does before any feed: the ad SDKs start
        TorveTecApplication.isCanInitSdkLiveData.setValue(true);
        activity = startFeed();
        pager = activity.findViewById(R.id.viewpager);
        // the root module 115023 has two child modules, one page each
        waitFor("root module", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // both pages are attached, the first one first
        waitFor("pages attached", () -> pager.getChildCount() == 2);
        firstPageList = page(0).findViewById(R.id.rv_tab);
        waitFor("first module page", () -> firstPageList.getAdapter() != null && firstPageList.getAdapter().getItemCount() > 0);
        // the first tab, shown from the start, gets its ad row too
        waitFor("first tab's ad row", () -> hasAdRow(firstPageList));
    }

    /**
     * Indexes the pager's child views, not adapter positions, and is valid only once openFeed has
     * waited for both children.
     */
    private OnlineStreamPage page(int index) {
        return (OnlineStreamPage) pager.getChildAt(index);
    }

    @Test
    public void feedLoadsPagesOfTheRootModule() {
        openFeed();
        // page 1 of module 115101: "Popular" (title + 4 cells + the ad row) and "Cities" (title + 3 cells)
        assertEquals(10, firstPageList.getAdapter().getItemCount());
        // a two-column cell is as tall as a wallpaper: its width / 0.58
        View cell = firstPageList.findViewHolderForAdapterPosition(1).itemView;
        // The tolerance is 5% of the width. For a 500 px wide cell, the height must be within 25
        // px of about 862.
        assertEquals(cell.getWidth() / 0.58f, cell.getHeight(), cell.getWidth() * 0.05f);

        // Before this call the list holds 10 rows: 1 + 4 + 1 for Popular and 1 + 3 for Cities.
        // Page 2 adds Nature's 4, giving 14.
        loadNextPage(firstPageList);
        // page 2 ("Nature": title + 3 cells) is added below page 1
        assertEquals(14, firstPageList.getAdapter().getItemCount());
    }

    @Test
    public void aJumpToAModuleShowsItsTitle() {
        openFeed();
        // "Cities" comes after "Popular", whose four cells and ad row are rows of their own
        int cities = 1;
        // Starting at 1 skips Popular's own title at 0, and the walk stops at the next row of type
        // -1. Popular's cells sit at 1, 2, 4 and 5 with the ad row at 3, so the walk stops at 6.
        while (firstPageList.getAdapter().getItemViewType(cities) != -1) {
            cities++;
        }
        int row = cities;
        LinearLayoutManager layoutManager = (LinearLayoutManager) firstPageList.getLayoutManager();
        // Checked first so that the wait below proves the jump moved the list, not that the row
        // was already in view.
        assertTrue(layoutManager.findLastCompletelyVisibleItemPosition() < row);

        // The jump is posted on the EventManager bus rather than made by a tap. The wait then
        // needs the row to lie between the first visible position and the last completely visible
        // one.
        EventManager.getInstance().post(new PageJumpEvent(1, 115202));
        waitFor("Cities shown", () -> layoutManager.findFirstVisibleItemPosition() <= row
                && layoutManager.findLastCompletelyVisibleItemPosition() >= row);
    }

    /** Scrolls to the list's end, as a user does to get more. */
    private static void loadNextPage(RecyclerView list) {
        // Example: with 10 rows, last is 9. After the list is scrolled there and moved a further
        // 120 px, the wait ends once the count exceeds 10.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        waitFor("list end shown", () -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == last);
        // a scroll that ends at the list's end asks for the next page
        list.smoothScrollBy(0, 120);
        waitFor("next module page", () -> list.getAdapter().getItemCount() > last + 1);
    }

    private boolean newBadgeShown(int position) {
        // Null when the row is not laid out, which counts as no badge.
        RecyclerView.ViewHolder holder = firstPageList.findViewHolderForAdapterPosition(position);
        return holder != null && shown(holder.itemView, R.id.iv_new);
    }

    static boolean shown(View root, int id) {
        // isShown is false when the view or any ancestor is hidden, so a hidden parent hides the
        // badge too.
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void aServerErrorShowsTheRetryAndRetryRecovers() throws Exception {
        openFeed();
        OnlineStreamPage page = page(0);
        assertTrue(firstPageList.isShown());
        // The retry view starts hidden, so its later appearance comes from the failure.
        assertEquals(false, shown(page, R.id.tv_retry));

        server.down();
        // the pull to refresh, once pulled far enough (Robolectric runs no view animation)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page)).onRefresh();
        waitFor("retry shown", () -> shown(page, R.id.tv_retry));
        assertEquals(false, firstPageList.isShown());

        // Restarting on the same port means the host set in ContentServerRule.before() still
        // reaches the server when retry is tapped.
        server.up();
        page.findViewById(R.id.tv_retry).performClick();
        // page 1 anew, with its ad row back
        waitFor("list shown again", () -> firstPageList.isShown() && firstPageList.getAdapter().getItemCount() == 10 && hasAdRow(firstPageList));
    }

    @Test
    public void theFeedShowsAnAdRowFromTheAdSdk() {
        openFeed();
        pager.setCurrentItem(1);
        RecyclerView list = page(1).findViewById(R.id.rv_tab);
        // hasAdView looks for a TextView reading "Ad" anywhere in the list, whichever row holds
        // it.
        waitFor("ad row", () -> list.getAdapter() != null && hasAdView(list));
        // "Just in" is a three-column grid: title, its three cells, then the ad row
        assertEquals(100, list.getAdapter().getItemViewType(4));
    }

    @Test
    public void aPullOnAnEmptyTabStopsTheSpinner() throws Exception {
        // the "New" tab has no modules yet
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ContentServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The server's default data is copied with module 115102's childmodules replaced by an
        // empty array, then written to a temporary file. The server is stopped, lzt.server.data is
        // pointed at the file, and up() restarts the server on the same port.
        data.getAsJsonObject("modules").getAsJsonObject("115102").add("childmodules", new JsonArray());
        Path file = Files.createTempFile("content_data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server.down();
        System.setProperty("lzt.server.data", file.toString());
        try {
            server.up();
        } finally {
            // Clearing the property and deleting the file as soon as up() returns keeps later
            // server starts on the default data.
            System.clearProperty("lzt.server.data");
            Files.delete(file);
        }
        // Opened after the restart, so the feed reads the changed data. Only module 115102
        // changed, so openFeed's waits on the first tab still pass.
        openFeed();
        pager.setCurrentItem(1);
        OnlineStreamPage page = page(1);
        waitFor("empty message", () -> page.findViewWithTag("empty").isShown());

        // a pull: the spinner shows, then the page asks again
        page.setRefreshing(true);
        // The spinner was switched on just above, so the wait below needs the page to turn it off;
        // otherwise the wait could pass before the page did anything.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page)).onRefresh();
        waitFor("spinner stopped", () -> !page.isRefreshing());
        assertTrue(page.findViewWithTag("empty").isShown());
    }

    private static boolean hasAdRow(RecyclerView list) {
        // Scans adapter view types, so rows that are not laid out count too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 100) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theDesignerRowsShowNamesAndPortraits() {
        openFeed();
        pager.setCurrentItem(1);
        RecyclerView list = page(1).findViewById(R.id.rv_tab);
        waitFor("second module page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // "New" comes two modules a page: "Designers" (layout 5) on page 2, "Designer of the week" (15) on page 3
        loadNextPage(list);
        // The two calls fetch pages 2 and 3 in turn, each waiting for the count to grow.
        loadNextPage(list);
        View designerRow = null;
        // For each layout type, the first row of that type is found and scrolled to, then checked
        // for the name and a finished portrait. designerRow ends as the type 15 row, the last in
        // the array.
        for (int type : new int[] {5, 15}) {
            int position = 0;
            while (list.getAdapter().getItemViewType(position) != type) {
                position++;
            }
            list.scrollToPosition(position);
            int row = position;
            waitFor("designer row " + type, () -> list.findViewHolderForAdapterPosition(row) != null);
            View holder = list.findViewHolderForAdapterPosition(row).itemView;
            assertTrue(hasText(holder, "Lena Park"));
            waitFor("portrait in row " + type, () -> firstPictureLoaded(holder));
            designerRow = holder;
        }

        // the designer of the week's row opens her page, which lists her two works
        designerRow.performClick();
        CategoryDetailActivity designerPage = Robolectric.buildActivity(CategoryDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView works = designerPage.findViewById(R.id.category_detail_list);
        waitFor("designer's works", () -> works.getAdapter().getItemCount() > 0);
        // Layout gives the works list its child views so the first one can be clicked.
        works.measure(1080, 1920);
        works.layout(0, 0, 1080, 1920);
        works.getChildAt(0).performClick();
        List<Integer> mapIds = new ArrayList<>();
        // The detail intent carries the works as a serializable list under contentInfos. Their
        // mapids, in order, must be the designer's two works.
        for (Object info : (List<?>) shadowOf(designerPage).getNextStartedActivity().getSerializableExtra("contentInfos")) {
            mapIds.add(((ContentInfoBean) info).getMapid());
        }
        assertEquals(List.of(30009, 30010), mapIds);
    }

    /** Opens the feed's second tab and scrolls its "Spotlight" row (layout 7) to the top. */
    private View spotlightRow() {
        openFeed();
        pager.setCurrentItem(1, false);
        RecyclerView list = page(1).findViewById(R.id.rv_tab);
        waitFor("second module page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // "Spotlight" comes on page 2 of "New"
        loadNextPage(list);
        int position = 0;
        // The first row of view type 7 is taken. Offset 0 then puts its top at the list's top.
        while (list.getAdapter().getItemViewType(position) != 7) {
            position++;
        }
        int row = position;
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(row, 0);
        waitFor("spotlight row", () -> list.findViewHolderForAdapterPosition(row) != null);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** A finger put on the middle of the view and moved by (dx, dy) in four steps. */
    private void drag(View view, float dx, float dy) {
        // The centre is taken in window coordinates and the events go to the decor view, so they
        // pass down the hierarchy as a real touch does.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves, 16 ms apart, each a quarter of the way. For dy = 60 they reach y + 15, 30,
        // 45 and 60, and the up event comes at 80 ms.
        for (int i = 1; i <= 4; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + i * dx / 4, y + i * dy / 4, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Runs main-thread work the gesture queued, such as a posted click, before the caller
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aVerticalDragOnTheSpotlightRowScrollsTheFeedAndOpensNothing() {
        View rowView = spotlightRow();
        RecyclerView slides = rowView.findViewById(R.id.rv_wallpaper);
        // each slide is a wide banner, so the third one waits off screen for a sideways swipe
        assertNull(slides.findViewHolderForAdapterPosition(2));
        // A 60 px downward drag must move the row down, so the outer feed took the vertical move.
        // It must also start no activity, so nothing treated it as a tap.
        int top = rowView.getTop();
        drag(slides.findViewHolderForAdapterPosition(0).itemView, 0, 60);
        assertTrue(rowView.getTop() > top);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSlideSwipedIntoViewShowsItsPicture() {
        RecyclerView slides = spotlightRow().findViewById(R.id.rv_wallpaper);
        View first = slides.findViewHolderForAdapterPosition(0).itemView;
        // Each pass drags the slides left by half a slide's width, at most four times, and stops
        // once slide 2 has a view holder.
        for (int swipes = 0; swipes < 4 && slides.findViewHolderForAdapterPosition(2) == null; swipes++) {
            drag(slides, -first.getWidth() / 2f, 0);
        }
        View third = slides.findViewHolderForAdapterPosition(2).itemView;
        waitFor("third slide's picture", () -> firstPictureLoaded(third));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares the characters of any CharSequence, so styled text matches
            // too.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view's first picture is loaded: its Glide request has finished. */
    private static boolean firstPictureLoaded(View row) {
        ImageView picture = firstImage(row);
        // Glide keeps a view target's request under glide_custom_view_target_tag. No image or no
        // request counts as not loaded.
        Object request = picture != null ? picture.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) : null;
        return request instanceof Request && ((Request) request).isComplete();
    }

    private static ImageView firstImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        // Searches depth-first in child order, returning the view itself if it is an ImageView, or
        // null when the tree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView image = firstImage(((ViewGroup) view).getChildAt(i));
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    @Test
    public void tappingAnItemOpensTheWallpaperDetailAndClearsItsNewBadge() {
        openFeed();
        // the third cell of "Popular", after the ad row, is the new wallpaper 30005
        firstPageList.scrollToPosition(4);
        // Scrolling to position 4 lays that row out, so its holder exists for the badge check.
        waitFor("new badge shown", () -> newBadgeShown(4));
        firstPageList.findViewHolderForAdapterPosition(4).itemView.performClick();
        waitFor("new badge cleared", () -> !newBadgeShown(4));

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperDetialActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives four content items, not only the tapped one.
        assertEquals(4, ((java.util.List<?>) detail.getSerializableExtra("contentInfos")).size());
    }
}

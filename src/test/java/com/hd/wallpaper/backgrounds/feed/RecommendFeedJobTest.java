package com.hd.wallpaper.backgrounds.feed;

import static com.hd.wallpaper.backgrounds.StartTestSupport.hasAdView;
import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.Request;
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

    private OnlineStreamPage page(int index) {
        return (OnlineStreamPage) pager.getChildAt(index);
    }

    @Test
    public void feedLoadsPagesOfTheRootModule() {
        openFeed();
        // page 1 of module 115101: "Popular" (title + 4 cells + the ad row) and "Cities" (title + 3 cells)
        assertEquals(10, firstPageList.getAdapter().getItemCount());

        loadNextPage(firstPageList);
        // page 2 ("Nature": title + 3 cells) is added below page 1
        assertEquals(14, firstPageList.getAdapter().getItemCount());
    }

    /** Scrolls to the list's end, as a user does to get more. */
    private static void loadNextPage(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        waitFor("list end shown", () -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == last);
        // a scroll that ends at the list's end asks for the next page
        list.smoothScrollBy(0, 120);
        waitFor("next module page", () -> list.getAdapter().getItemCount() > last + 1);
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
        // page 1 anew, with its ad row back
        waitFor("list shown again", () -> firstPageList.isShown() && firstPageList.getAdapter().getItemCount() == 10 && hasAdRow(firstPageList));
    }

    @Test
    public void theFeedShowsAnAdRowFromTheAdSdk() {
        openFeed();
        pager.setCurrentItem(1);
        RecyclerView list = page(1).findViewById(R.id.rv_tab);
        waitFor("ad row", () -> list.getAdapter() != null && hasAdView(list));
    }

    private static boolean hasAdRow(RecyclerView list) {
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
        loadNextPage(list);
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
            waitFor("portrait in row " + type, () -> portraitLoaded(holder));
        }
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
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

    /** The row's first picture, the portrait, is loaded: its Glide request has finished. */
    private static boolean portraitLoaded(View row) {
        ImageView portrait = firstImage(row);
        Object request = portrait != null ? portrait.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) : null;
        return request instanceof Request && ((Request) request).isComplete();
    }

    private static ImageView firstImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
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
        waitFor("new badge shown", () -> newBadgeShown(4));
        firstPageList.findViewHolderForAdapterPosition(4).itemView.performClick();
        waitFor("new badge cleared", () -> !newBadgeShown(4));

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, ((java.util.List<?>) detail.getSerializableExtra("contentInfos")).size());
    }
}

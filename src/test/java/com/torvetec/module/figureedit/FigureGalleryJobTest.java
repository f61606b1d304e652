/*
 * Checks the mould gallery as it appears on the home screen and in FigureActivity, with data from
 * the content server rule. The first test reads the titles of the two tabs and the free tag on
 * each of the first tab's three moulds. It then opens FigureActivity and checks that it hides the
 * tab strip and shows no tag on its third mould. The second test drags up the full height of a
 * small screen and checks that the entrance cards have scrolled out of sight while the mould list
 * fills most of the window.
 */
package com.torvetec.module.figureedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.torvetec.module.figureedit.ui.main.FigureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class FigureGalleryJobTest extends FigureJobs {
    @Test
    public void homeShowsTheMouldTabsAndFigureActivityTheHomeModule() throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab_splitter_container);
        // Waits for exactly two tabs.
        waitFor("mould tabs", () -> tabs.getTabCount() == 2);
        assertEquals("Portrait", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_text)).getText().toString());
        assertEquals("Scenery", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_text)).getText().toString());
        RecyclerView list = moulds(home, 3);
        // Portrait: Forest walk (free), Night stars (VIP), Beach day (free); only free ones carry the tag
        assertEquals(View.VISIBLE, tipsOf(list, 0));
        assertEquals(View.GONE, tipsOf(list, 1));
        assertEquals(View.VISIBLE, tipsOf(list, 2));

        FigureActivity figure = openFigureActivity();
        RecyclerView cutList = moulds(figure, 3);
        assertEquals(View.GONE, figure.findViewById(R.id.vg_title_tab).getVisibility());
        // The cut-list's third mould carries no free tag.
        assertEquals(View.GONE, tipsOf(cutList, 2));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onASmallScreenTheCardsScrollAwayAboveTheMoulds() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_content);
        waitFor("moulds shown", () -> list.getChildCount() > 0);
        View decor = home.getWindow().getDecorView();
        float x = decor.getWidth() / 2f;
        // The drag starts four fifths of the way down the window: in a window 1000 px tall, at y =
        // 800.
        int bottom = decor.getHeight() * 4 / 5;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        // Moves up 20 px per event, with the event time advancing 1 ms for each pixel travelled.
        for (int y = bottom; y > 0; y -= 20) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + bottom - y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifts at the top, bottom ms after the down event.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + bottom, MotionEvent.ACTION_UP, x, 0, 0));
        // getGlobalVisibleRect returns false once no part of the entrance view is on screen.
        assertFalse(home.findViewById(R.id.rv_main_entrance).getGlobalVisibleRect(new Rect()));
        Rect shown = new Rect();
        list.getGlobalVisibleRect(shown);
        // The list now takes more than half the window height.
        assertTrue(shown.height() > decor.getHeight() / 2);
    }

    /**
     * Needs the list laid out, as moulds() leaves it, or there is no holder at the position to
     * read.
     */
    private static int tipsOf(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_tips_state).getVisibility();
    }
}

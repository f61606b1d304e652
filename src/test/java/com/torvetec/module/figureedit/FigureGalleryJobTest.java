package com.torvetec.module.figureedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.torvetec.module.figureedit.ui.main.FigureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FigureGalleryJobTest extends FigureJobs {
    @Test
    public void homeShowsTheMouldTabsAndFigureActivityTheHomeModule() throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab_splitter_container);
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
        assertEquals(View.GONE, tipsOf(cutList, 2));
    }

    private static int tipsOf(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_tips_state).getVisibility();
    }
}

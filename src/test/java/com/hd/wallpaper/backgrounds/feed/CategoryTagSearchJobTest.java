package com.hd.wallpaper.backgrounds.feed;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.loadModule;
import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

@RunWith(RobolectricTestRunner.class)
public class CategoryTagSearchJobTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Test
    public void tagSearchOpensTheCategoryPageWithResults() {
        Application app = RuntimeEnvironment.getApplication();
        ModuleDataBean categories = loadModule(114943, 1).getChildmodules().get(0);
        ModuleDataBean abstractModule = categories.getChildmodules().get(0);
        assertEquals(115317, abstractModule.getModuleId());

        CategoryDetailActivity.start(app, new CategoryDetailBean(CategoryDetailBean.COMMON, abstractModule), 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, started).setup().get();

        RecyclerView list = activity.findViewById(R.id.category_detail_list);
        waitFor("tag results", () -> list.getAdapter().getItemCount() > 0);
        assertEquals("Abstract", ((TextView) activity.findViewById(R.id.category_detail_title)).getText().toString());
        // tag 203 holds three wallpapers, two per page
        assertEquals(2, list.getAdapter().getItemCount());

        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperDetialActivity.class.getName(), detail.getComponent().getClassName());
    }
}

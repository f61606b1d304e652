package com.hd.wallpaper.backgrounds.feed;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.loadModule;
import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.dialog.CommonDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailJobTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private ActivityController<WallPaperDetialActivity> openDetail() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ModuleDataBean hot = loadModule(115101, 1);
        ModuleDataBean popular = hot.getChildmodules().get(0);
        ArrayList<ContentInfoBean> infos = new ArrayList<>();
        for (ContentBean content : popular.getContents()) {
            infos.add(content.getContentInfo());
        }
        WallPaperDetialActivity.start(host, infos, popular.getTagIdString(), 0, popular.getModuleId(), 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<WallPaperDetialActivity> controller =
                Robolectric.buildActivity(WallPaperDetialActivity.class, started).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_wallpapers);
        waitFor("first wallpaper page", () -> list.getChildCount() > 0);
        return controller;
    }

    private static boolean liked(int mapId) {
        Boolean[] result = new Boolean[1];
        WallpaperFiles.removeWallpaper(RuntimeEnvironment.getApplication(), mapId).subscribe((b, e) -> result[0] = b);
        waitFor("like query", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void likeAndUnlikeAreStoredInTheDatabase() {
        WallPaperDetialActivity activity = openDetail().get();
        View page = ((RecyclerView) activity.findViewById(R.id.rv_wallpapers)).getChildAt(0);
        assertEquals(false, liked(30001));

        page.findViewById(R.id.iv_like).performClick();
        waitFor("like stored", () -> liked(30001));

        page.findViewById(R.id.iv_like).performClick();
        waitFor("like removed", () -> !liked(30001));
    }

    @Test
    public void downloadSavesTheFileAndSetsTheWallpaper() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallPaperDetialActivity activity = openDetail().get();
        View page = ((RecyclerView) activity.findViewById(R.id.rv_wallpapers)).getChildAt(0);

        page.findViewById(R.id.tv_download).performClick();
        waitFor("download dialog", () -> findDialog(activity) != null);
        findDialog(activity).getView().findViewById(com.torvetec.module.common.R.id.wallpaper_action_set_home).performClick();

        String localPath = WallpaperFiles.getLocalPath(activity, (ContentInfoBean) ((WallPaperDetialActivity.WallPaperDetialAdapter)
                ((RecyclerView) activity.findViewById(R.id.rv_wallpapers)).getAdapter()).getData().get(0));
        waitFor("downloaded file", () -> new File(localPath).length() > 0);
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        waitFor("wallpaper set", () -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertTrue(localPath.endsWith(".jpg"));
    }

    private static CommonDialog findDialog(WallPaperDetialActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("wallpaperDetail_Download");
        return fragment instanceof CommonDialog ? (CommonDialog) fragment : null;
    }
}

/*
 * Drives the wallpaper detail screen against the ContentServerRule server. openDetail loads a
 * module, passes each content's ContentInfoBean to WallPaperDetialActivity.start, and builds the
 * activity from the intent that start records. Each test then taps views on the first page and
 * waits for the result. Download actions all go through act, which taps a button, waits for the
 * CommonDialog tagged "wallpaperDetail_Download", taps one of its actions and waits for the dialog
 * to close. Likes are read back through WallpaperFiles.queryLiked and saved files through
 * WallpaperFiles.getLocalPath.
 */
package com.hd.wallpaper.backgrounds.feed;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.loadModule;
import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.livewallpaper.LiveWallpaperService;
import com.hd.wallpaper.backgrounds.mylike.MyLikeActivity;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.photoedit.SaveShareJobTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailJobTest {
    /**
     * Each test loads its module and wallpapers through this rule's server.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /** The detail of a child module's wallpapers, opened as the feed opens it. */
    private WallPaperDetialActivity openDetail(int moduleId, int page, int child) {
        // A plain host activity gives start something to launch from, and the intent it records is
        // read back below.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // For example, openDetail(115101, 1, 0) takes the first child module of page 1 of module
        // 115101.
        ModuleDataBean module = loadModule(moduleId, page).getChildmodules().get(child);
        ArrayList<ContentInfoBean> infos = new ArrayList<>();
        // The infos keep the module's content order, so index 0 of the detail list is the module's
        // first content.
        for (ContentBean content : module.getContents()) {
            infos.add(content.getContentInfo());
        }
        // Under Robolectric, start only records the intent on the host, and getNextStartedActivity
        // hands that intent to show.
        WallPaperDetialActivity.start(host, infos, module.getTagIdString(), 0, module.getModuleId(), 1);
        return show(shadowOf(host).getNextStartedActivity());
    }

    private static WallPaperDetialActivity show(Intent intent) {
        // setup runs the activity through create, start, resume and visible, so the recycler is
        // attached before the wait.
        WallPaperDetialActivity activity = Robolectric.buildActivity(WallPaperDetialActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_wallpapers);
        // Waits until the recycler has at least one child, so page() finds a view at index 0.
        waitFor("first wallpaper page", () -> list.getChildCount() > 0);
        return activity;
    }

    private static View page(WallPaperDetialActivity activity) {
        // Child 0 is the first laid-out page, and every test acts only on that one wallpaper.
        return ((RecyclerView) activity.findViewById(R.id.rv_wallpapers)).getChildAt(0);
    }

    private static boolean liked(int mapId) {
        // A one-slot array lets the lambda write the answer, and null means the query has not
        // answered yet.
        Boolean[] result = new Boolean[1];
        // The error argument is ignored; if the query fails, b is null, the slot stays null, and
        // the wait's condition stays false.
        WallpaperFiles.queryLiked(RuntimeEnvironment.getApplication(), mapId).subscribe((b, e) -> result[0] = b);
        waitFor("like query", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void theWallpaperShows() {
        View page = page(openDetail(115101, 1, 0));
        ImageView image = page.findViewById(R.id.iv_wallpaper);
        // The image loads after the page is bound, so the test waits for both a measured height
        // and a drawable.
        waitFor("wallpaper image", () -> image.getHeight() > 0 && image.getDrawable() != null);
        // The first picture page must show the share icon, the download text and no visible vip
        // mark.
        assertTrue(((ImageView) page.findViewById(R.id.iv_share)).getDrawable() != null);
        assertTrue(((TextView) page.findViewById(R.id.tv_download)).getText().length() > 0);
        assertFalse(page.findViewById(R.id.iv_vip).isShown());
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case. Only the
     * first match's visibility counts.
     */
    private static boolean showsText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0).isShown();
    }

    @Test
    public void likesAreStoredAndListedInMyLikes() {
        // My Likes is opened before any like is stored, so it must show its empty message.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyLikeActivity.start(host);
        // The same intent is used again below to build a second My Likes page after the like.
        Intent myLikes = shadowOf(host).getNextStartedActivity();
        MyLikeActivity empty = Robolectric.buildActivity(MyLikeActivity.class, myLikes).setup().get();
        waitFor("empty message", () -> showsText(empty, R.string.mylike_empty));

        WallPaperDetialActivity activity = openDetail(115101, 1, 0);
        // Map id 30001 must start unliked. The first tap stores the like, and the tap at the end
        // removes it again.
        assertEquals(false, liked(30001));
        page(activity).findViewById(R.id.iv_like).performClick();
        waitFor("like stored", () -> liked(30001));

        MyLikeActivity likes = Robolectric.buildActivity(MyLikeActivity.class, myLikes).setup().get();
        // The list is reached by position: the content view's first child is a container whose
        // first child is the RecyclerView. A layout change there breaks these casts.
        ViewGroup states = (ViewGroup) ((ViewGroup) likes.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) states.getChildAt(0);
        // Exactly one item must be listed and the list must be visible, while the empty message
        // checked next is hidden.
        waitFor("liked wallpaper listed", () -> list.getAdapter().getItemCount() == 1 && list.isShown());
        assertEquals(false, showsText(likes, R.string.mylike_empty));

        page(activity).findViewById(R.id.iv_like).performClick();
        waitFor("like removed", () -> !liked(30001));
    }

    /** Taps the download button and then the action of the dialog. */
    private static void act(WallPaperDetialActivity activity, int downloadButton, int action) {
        // Waiting for the dialog to close keeps the next act from finding the previous dialog.
        page(activity).findViewById(downloadButton).performClick();
        // findDialog returns null until the fragment is added, so this waits for the show to take
        // effect.
        waitFor("download dialog", () -> findDialog(activity) != null);
        findDialog(activity).getView().findViewById(action).performClick();
        waitFor("dialog closed", () -> findDialog(activity) == null);
    }

    @Test
    public void downloadSetSaveAndShareUseTheSavedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the photo-edit tests' Album provider under the MediaStore authority, so the
        // gallery save writes into it and its collection and written fields can be checked.
        Robolectric.setupContentProvider(SaveShareJobTest.Album.class, MediaStore.AUTHORITY);
        WallPaperDetialActivity activity = openDetail(115101, 1, 0);
        WallpaperManager manager = WallpaperManager.getInstance(activity);

        act(activity, R.id.tv_download, com.torvetec.module.common.R.id.wallpaper_action_set_home);
        // The local path comes from the first adapter item, the same item the dialog acts on.
        String localPath = WallpaperFiles.getLocalPath(activity, (ContentInfoBean) ((WallPaperDetialActivity.WallPaperDetialAdapter)
                ((RecyclerView) activity.findViewById(R.id.rv_wallpapers)).getAdapter()).getData().get(0));
        // The home action puts a bitmap in the shadow WallpaperManager's FLAG_SYSTEM slot.
        waitFor("wallpaper set", () -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // Setting the home screen first saved a non-empty .jpg at that path.
        assertTrue(localPath.endsWith(".jpg") && new File(localPath).length() > 0);

        // the saved file serves the next actions, with the server gone
        server.down();
        act(activity, R.id.tv_download, com.torvetec.module.common.R.id.wallpaper_action_set_lock);
        waitFor("lock screen set", () -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK) != null);

        act(activity, R.id.tv_download, com.torvetec.module.common.R.id.wallpaper_action_set_both);
        // Setting both screens asks for the live wallpaper chooser, which liveWallpaperAsked
        // checks.
        waitFor("live wallpaper chooser", () -> liveWallpaperAsked(app));

        act(activity, R.id.tv_download, com.torvetec.module.common.R.id.wallpaper_action_save);
        waitFor("album save", () -> activity.getString(R.string.save_successed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, SaveShareJobTest.Album.collection);
        // The album copy must have the same length as the local file.
        assertEquals(new File(localPath).length(), SaveShareJobTest.Album.written.length());
        assertEquals(activity.getString(R.string.save_successed), ShadowToast.getTextOfLatestToast());

        page(activity).findViewById(R.id.iv_share).performClick();
        // Share starts a chooser, and its EXTRA_INTENT carries the send intent with the file's
        // content URI.
        waitFor("share chooser", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come through the app's FileProvider authority, and reading one byte
        // shows the resolver can open it.
        assertEquals("com.hd.wallpaper.backgrounds.fileprovider", stream.getAuthority());
        assertTrue(app.getContentResolver().openInputStream(stream).read() >= 0);
    }

    private static boolean liveWallpaperAsked(Application app) {
        // getNextStartedActivity removes the intent it returns. While waitFor retries, any intents
        // started before the chooser are taken and skipped.
        Intent started = shadowOf(app).getNextStartedActivity();
        // The chooser must name LiveWallpaperService in EXTRA_LIVE_WALLPAPER_COMPONENT; if that
        // extra is missing, getClassName throws a NullPointerException.
        return started != null && WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(started.getAction())
                && LiveWallpaperService.class.getName().equals(((ComponentName) started.getParcelableExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
    }

    @Test
    public void aVideoWallpaperBecomesTheLiveWallpaper() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "Originals" (page 3 of "New") starts with the video wallpaper
        WallPaperDetialActivity activity = openDetail(115102, 3, 0);
        // Video items are downloaded through tv_download_video instead of tv_download.
        page(activity).findViewById(R.id.tv_download_video).performClick();
        waitFor("download dialog", () -> findDialog(activity) != null);
        View panel = findDialog(activity).getView();
        // the video item's panel offers no picture action
        for (int id : new int[]{com.torvetec.module.common.R.id.wallpaper_action_set_home, com.torvetec.module.common.R.id.wallpaper_action_set_lock,
                com.torvetec.module.common.R.id.wallpaper_action_set_both, com.torvetec.module.common.R.id.wallpaper_action_save}) {
            assertFalse(panel.findViewById(id).isShown());
        }
        panel.findViewById(com.torvetec.module.common.R.id.wallpaper_action_set_live).performClick();
        waitFor("live wallpaper chooser", () -> liveWallpaperAsked(app));
        // The live action stores the video's file URI under "uri" in the live_wallpaper
        // preferences.
        String stored = app.getSharedPreferences("live_wallpaper", 0).getString("uri", "");
        // That URI must end in .mp4 and point at a non-empty file.
        assertTrue(stored.endsWith(".mp4") && new File(Uri.parse(stored).getPath()).length() > 0);
    }

    @Test
    public void anExtensionlessVideoUrlIsDownloadedAndSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallPaperDetialActivity activity = openDetail(115102, 3, 0);
        ContentInfoBean video = (ContentInfoBean) ((WallPaperDetialActivity.WallPaperDetialAdapter)
                ((RecyclerView) activity.findViewById(R.id.rv_wallpapers)).getAdapter()).getData().get(0);
        // the server's /img/<mapid> answers a path whose last segment has no extension
        Field videoUrl = ContentInfoBean.class.getDeclaredField("videoUrl");
        videoUrl.setAccessible(true);
        // For example, a URL ending in /video/x.mp4 becomes /img/x, so the URL gives no extension
        // to save the file under.
        videoUrl.set(video, video.getVideoUrl().replace("/video/", "/img/").replace(".mp4", ""));
        act(activity, R.id.tv_download_video, com.torvetec.module.common.R.id.wallpaper_action_set_live);
        waitFor("live wallpaper chooser", () -> liveWallpaperAsked(app));
        // The download still lands at getLocalPath for the bean, which now holds the changed URL.
        assertTrue(new File(WallpaperFiles.getLocalPath(activity, video)).length() > 0);
    }

    @Test
    public void openingByMapIdLoadsTheItem() {
        // The intent has only a mapId extra and no list, so the activity must load item 30004
        // itself and stay open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallPaperDetialActivity.class).putExtra("mapId", 30004);
        WallPaperDetialActivity activity = show(intent);
        assertEquals(false, activity.isFinishing());
        assertEquals(30004, ((ContentInfoBean) ((WallPaperDetialActivity.WallPaperDetialAdapter)
                ((RecyclerView) activity.findViewById(R.id.rv_wallpapers)).getAdapter()).getData().get(0)).getMapid());
    }

    private static CommonDialog findDialog(WallPaperDetialActivity activity) {
        // The dialog is found by its tag, and isAdded rejects a fragment that the manager still
        // knows but has taken off the screen.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("wallpaperDetail_Download");
        return fragment instanceof CommonDialog && fragment.isAdded() ? (CommonDialog) fragment : null;
    }
}

/*
 * Tests the filter screen against one face server shared by every test in the class. Each test
 * opens FilterActivity directly with a photo and an auto_enter_to value, then waits for a set
 * count of filter entries. It then checks what the server answered or received and what the screen
 * shows. Covered are the aged picture and its saved size, a stale catalog cache, the no-face path,
 * and cartoon generation. Also covered are hair sticker placement and dragging, and two catalogs
 * whose uploads use ft/ keys. The touch helper builds multi-finger events for the drag test.
 */
package com.torvetec.module.photoedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.base.services.face.FaceServer;
import com.torvetec.module.common.base.model.remote.net.ServerHosts;
import com.torvetec.module.common.widget.ImagePasteLayout;
import com.torvetec.module.photoedit.filter.FilterActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FaceFilterJobTest extends PhotoEditTestSupport {
    /**
     * Started once before all tests and stopped after them, so uploads() and answered() build up
     * across tests. Tests therefore compare sizes taken before and after rather than expecting
     * empty lists.
     */
    private static FaceServer face;

    @BeforeClass
    public static void startFaceServer() throws Exception {
        face = FaceServer.start(0);
        System.setProperty("face.host", face.url());
    }

    @AfterClass
    public static void stopFaceServer() {
        face.stop();
    }

    /**
     * autoEnterTo goes into the auto_enter_to extra. filters is the filter_selector item count to
     * wait for, which differs per value: 4 for 2, 5 for 1 and 6, and 3 for 8 and 9.
     */
    private FilterActivity openCatalog(Uri photo, int autoEnterTo, int filters) {
        ServerHosts.graphicsHost = face.url();
        ServerHosts.faccoreHost = face.url();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("uri_image", photo).putExtra("enter_from", 2).putExtra("auto_enter_to", autoEnterTo);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // A fixed 1080x1920 layout gives the preview a real size, which the save and sticker
        // checks measure against.
        View root = filter.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView list = filter.findViewById(R.id.filter_selector);
        waitFor("catalog", () -> list.getAdapter().getItemCount() == filters);
        return filter;
    }

    @Test
    public void agedPictureComesBackFromUploadDetectAndGenerate() throws Exception {
        FilterActivity filter = openCatalog(photo("face.jpg", false), 2, 4);
        View loading = filter.findViewById(R.id.filter_loading);
        // Needs at least one upload and a hidden loading view. An upload key must then start with
        // image/face/, and both detect and generate must have been answered.
        waitFor("aged picture", () -> !face.uploads().isEmpty() && loading.getVisibility() == View.GONE);
        assertTrue(face.uploads().stream().anyMatch(key -> key.startsWith("image/face/")));
        assertTrue(face.answered().containsAll(java.util.List.of("/api/v1/face/detect", "/api/v1/old/bigdata/report/generate")));
        assertFalse(filter.isFinishing());
        Drawable shown = ((ImagePasteLayout) filter.findViewById(R.id.filter_preview)).getBackgroundImage().getDrawable();
        // A positive intrinsic width shows the preview background holds a real picture.
        assertTrue(shown != null && shown.getIntrinsicWidth() > 0);

        RecyclerView list = filter.findViewById(R.id.filter_selector);
        for (int position = 2; position <= 3; position++) { // 60s, then 70s
            // answers is read before each click, so the wait needs a new server answer rather than
            // one left from the first generation.
            int answers = face.answered().size();
            // Relaying out and idling the main looper for a second before each click lets the list
            // bind the holder at that position, which findViewHolderForAdapterPosition needs.
            filter.findViewById(android.R.id.content).layout(0, 0, 1080, 1920);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            waitFor("age " + position, () -> face.answered().size() > answers && loading.getVisibility() == View.GONE);
        }
        filter.findViewById(R.id.tv_save).performClick();
        waitFor("saved", filter::isFinishing);
        android.graphics.BitmapFactory.Options saved = new android.graphics.BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(shadowOf(filter).getResultIntent().getData().getPath(), saved);
        View preview = filter.findViewById(R.id.filter_preview); // the square picture view as the layout shows it, no band below
        // The file must be as wide as the preview and as tall as its shorter side. For example, a
        // 1080x1500 preview requires a 1080x1080 file.
        assertEquals(preview.getWidth(), saved.outWidth);
        assertEquals(Math.min(preview.getWidth(), preview.getHeight()), saved.outHeight);
    }

    @Test
    public void aCatalogListCachedOverADayAgoShowsEachCatalogOnce() throws Exception {
        Uri photo = photo("face.jpg", false);
        // fresh is the tab count from a first open that fills the cache.
        int fresh = ((RecyclerView) openCatalog(photo, 2, 4).findViewById(R.id.filer_catalogue)).getAdapter().getItemCount();
        // Back-dating lastCacheTime by 25 hours (90,000,000 ms) makes the list older than a day.
        // commit writes synchronously, so the second open sees it, and its tab count must still
        // equal fresh.
        RuntimeEnvironment.getApplication().getSharedPreferences("filter_sp", 0).edit()
                .putLong("lastCacheTime", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        RecyclerView tabs = openCatalog(photo, 2, 4).findViewById(R.id.filer_catalogue);
        assertEquals(fresh, tabs.getAdapter().getItemCount());
    }

    @Test
    public void flatPictureGivesTheNoFaceMessage() throws Exception {
        // A one-colour photo has no face. The screen must show face_recognize_failed as its only
        // toast and finish with result code 4343.
        FilterActivity filter = openCatalog(photo("flat.jpg", true), 2, 4);
        String noFace = filter.getString(R.string.face_recognize_failed);
        waitFor("no-face message", () -> noFace.equals(ShadowToast.getTextOfLatestToast()));
        waitFor("screen closes", filter::isFinishing);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(4343, shadowOf(filter).getResultCode());
    }

    @Test
    public void cartoonComesBackFromTheGenerationServer() throws Exception {
        // With auto_enter_to 1 and five filters, the picture comes from the cartoon generate path
        // and the screen stays open.
        FilterActivity filter = openCatalog(photo("cartoon.jpg", false), 1, 5);
        View loading = filter.findViewById(R.id.filter_loading);
        waitFor("cartoon", () -> face.answered().contains("/api/v1/cartoon/report/generate")
                && loading.getVisibility() == View.GONE);
        assertFalse(filter.isFinishing());
    }

    @Test
    public void hairStickerIsPlacedFromTheFaceKeyPointsAndItsAnchors() throws Exception {
        // With auto_enter_to 8 and three filters, the preview gains children beyond its
        // background, and the last child is taken as the sticker.
        FilterActivity filter = openCatalog(photo("hair.jpg", false), 8, 3);
        ImagePasteLayout preview = filter.findViewById(R.id.filter_preview);
        waitFor("hair sticker", () -> preview.getChildCount() > 1 && preview.getBackgroundImage().getDrawable() != null);
        View sticker = preview.getChildAt(preview.getChildCount() - 1);
        assertTrue(((android.widget.ImageView) sticker).getDrawable() != null);
        assertEquals(0f, sticker.getRotation(), 0.01f);
        assertTrue(sticker.getLayoutParams().width > 0);
        android.widget.ImageView picture = preview.getBackgroundImage();
        // The target is a quarter across and half down the drawable, mapped into preview
        // coordinates. For example, a 600x800 drawable gives (150,400) before mapping.
        float[] side = {picture.getDrawable().getIntrinsicWidth() / 4f, picture.getDrawable().getIntrinsicHeight() / 2f};
        picture.getImageMatrix().mapPoints(side); // the face stand-in's left side point, as the preview shows it
        // With scale as laid-out width over 90, the anchor must land within 2 px of the target.
        // For example, a 180 px wide sticker gives scale 2, putting the anchor 20 px right of and
        // 120 px below its top-left corner.
        float scale = sticker.getLayoutParams().width / 90f; // the hair art is 90 px wide, its left anchor at (10,60)
        assertEquals(side[0], sticker.getX() + 10 * scale, 2f);
        assertEquals(side[1], sticker.getY() + 60 * scale, 2f);
    }

    @Test
    public void stickerFollowsTheFingerLeftAfterAPinch() throws Exception {
        FilterActivity filter = openCatalog(photo("hair.jpg", false), 8, 3);
        ImagePasteLayout preview = filter.findViewById(R.id.filter_preview);
        waitFor("hair sticker", () -> preview.getChildCount() > 1 && preview.getBackgroundImage().getDrawable() != null);
        View sticker = preview.getChildAt(preview.getChildCount() - 1);
        // Touches start 5 px inside the sticker's top-left corner, and before holds its
        // translation so the move is measured relative to it.
        float x = sticker.getX() + 5, y = sticker.getY() + 5, before = sticker.getTranslationX();
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[]{0}, x, y));
        // Shifting index 1 into the action makes the second finger pointer index 1, placed 200 px
        // right of the first.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new int[]{0, 1}, x, y, x + 200, y));
        // ACTION_POINTER_UP with no index bits lifts pointer index 0, leaving finger 1 as the only
        // one down.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, new int[]{0, 1}, x, y, x + 200, y));
        // Finger 1 moves 10 px right, from x+200 to x+210, so the sticker's translation must grow
        // by exactly 10.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[]{1}, x + 210, y));
        assertEquals(before + 10, sticker.getTranslationX(), 0.01f); // moved with the second finger, no jump
    }

    /**
     * Builds a touchscreen event at the current uptime with one finger per id. xy holds x,y pairs
     * in id order, so it needs twice as many values as ids or the indexing throws.
     */
    private static MotionEvent touch(int action, int[] ids, float... xy) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = ids[i];
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = android.os.SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, ids.length, pointers, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void childAndGenderComeBackFromTencentCloudFt() throws Exception {
        // Runs auto_enter_to 6 and then 9, waiting for five and three filters respectively. before
        // is read each round, so each round needs a new upload, and some upload key must start
        // with ft/.
        for (int autoEnterTo : new int[]{6, 9}) {
            int before = face.uploads().size();
            FilterActivity filter = openCatalog(photo("person" + autoEnterTo + ".jpg", false),
                    autoEnterTo, autoEnterTo == 6 ? 5 : 3);
            View loading = filter.findViewById(R.id.filter_loading);
            waitFor("cloud picture", () -> face.uploads().size() > before && loading.getVisibility() == View.GONE);
            assertTrue(face.uploads().stream().anyMatch(key -> key.startsWith("ft/")));
            assertFalse(filter.isFinishing());
        }
    }
}

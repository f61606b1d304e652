/*
 * Tests the album picker against a fake MediaStore. setUp writes a 600x600 red JPEG into the cache
 * folder's DCIM directory and registers MediaProvider, whose queries all return one row pointing
 * at that file. The first test picks the photo with crop and scan on, confirms the crop, runs the
 * scan screen and expects a 3:4 JPEG back in uri_image. The second starts with storage denied,
 * reaches the denied page and checks that granting and retrying shows the photos. Screens are
 * built from the intents their starters recorded, and waitFor polls while running the paused main
 * looper.
 */
package com.torvetec.module.photopick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.util.kit.MmkvUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickJobTest {
    /**
     * Set in setUp; MediaProvider builds the same path on its own rather than reading this field.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // MMKV is initialised before any screen runs, and the second test also writes to it.
        MmkvUtils.INSTANCE.initMmkv(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // This is the same DCIM path that MediaProvider.query builds, so the single row points at
        // this file.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        photo = new File(dir, "portrait.jpg");
        // The source is square, so a 3:4 result can only come from the crop step.
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The provider is registered only after the file exists.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void albumPickCropsScansAndReturnsTheChosenImageUri() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Postcard postcard = ServiceRouter.build("/photopick", "/photopickAlbum")
                .withString("photopick_title", "Old photo")
                .withBoolean("photopick_crop_enable", true)
                .withBoolean("photopick_scan_enable", true);
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(home, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        home.startActivityForResult(intent, 679);

        // Takes the for-result record that the album is built from.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Also takes the next plain started intent off home's record.
        shadowOf(home).getNextStartedActivity();
        ActivityController<? extends Activity> album = Robolectric.buildActivity(
                postcard.getDestination().asSubclass(Activity.class), started.intent).setup();
        RecyclerView photos = album.get().findViewById(R.id.photopick_album_activity_rv_photos);
        // One provider row gives two items. CameraShotJobTest shows that position 0 starts the
        // camera, so the photo is at position 1.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);
        photos.measure(1080, 1920);
        photos.layout(0, 0, 1080, 1920);
        // With crop enabled, tapping the photo starts the crop screen rather than returning.
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent cropIntent = shadowOf(album.get()).getNextStartedActivity();
        ActivityController<? extends Activity> crop = Robolectric.buildActivity(
                Class.forName(cropIntent.getComponent().getClassName()).asSubclass(Activity.class), cropIntent).setup();
        android.widget.ImageView cropView = crop.get().findViewById(R.id.crop_img);
        waitFor(() -> cropView.getDrawable() != null);
        // The crop view gets a 1080x1440 frame before the OK button is pressed.
        cropView.measure(1080, 1440);
        cropView.layout(0, 0, 1080, 1440);
        crop.get().findViewById(R.id.photopick_crop_ok_btn).performClick();

        // A one-slot array lets the lambda store the intent it reads.
        Intent[] scanIntent = new Intent[1];
        waitFor(() -> (scanIntent[0] = shadowOf(crop.get()).getNextStartedActivity()) != null);
        ActivityController<? extends Activity> scan = Robolectric.buildActivity(Class.forName(scanIntent[0].getComponent().getClassName())
                .asSubclass(Activity.class), scanIntent[0]).setup();
        // Advances the looper up to 100 times by 100 ms, about 10 simulated seconds, for the scan
        // to finish the album. The assert below fails if it never does.
        for (int i = 0; i < 100 && !album.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }

        assertTrue(album.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album.get()).getResultCode());
        Uri uri = shadowOf(album.get()).getResultIntent().getParcelableExtra("uri_image");
        assertNotNull(uri);
        // The file is decoded in full. For example, a 3:4 crop of the 600x600 source such as
        // 450x600 gives 0.75, and within 0.02 passes.
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(uri.getPath()).toPath());
        Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(3f / 4f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
    }

    @Test
    public void grantingStorageFromTheDeniedPageUncoversThePhotos() throws Exception {
        // Storage is denied before the album is built, so its first permission check fails.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The key is written false before the album starts.
        MmkvUtils.INSTANCE.putBoolean("key_album_is_already_decided_fake_permission", false);
        Postcard postcard = ServiceRouter.build("/photopick", "/photopickAlbum");
        LogisticsCenter.completion(postcard);
        Activity album = Robolectric.buildActivity(postcard.getDestination().asSubclass(Activity.class),
                new Intent(RuntimeEnvironment.getApplication(), postcard.getDestination()).putExtras(postcard.getExtras()))
                .setup().get();
        // The denied choice on the fake dialog must bring up the full denied page.
        album.findViewById(R.id.tv_fake_dialog_denied).performClick();
        android.view.View deniedPage = album.findViewById(R.id.fl_permission_denied);
        assertEquals(android.view.View.VISIBLE, deniedPage.getVisibility());

        // Granting first means the retry button's permission check now succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        album.findViewById(R.id.tv_permission_request).performClick();
        RecyclerView photos = album.findViewById(R.id.photopick_album_activity_rv_photos);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);
        // The denied page is hidden once the photos have loaded.
        assertEquals(android.view.View.GONE, deniedPage.getVisibility());
    }

    /**
     * Checks up to 400 times with a 25 ms real sleep between checks, so it gives up after about 10
     * s. idle runs only the tasks already due on the paused main looper without moving its clock,
     * so delayed posts are not reached here.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("timed out");
    }

    /**
     * Every query gets one row, id 1 and the DCIM photo path, whatever the uri, selection or sort
     * order. The row is built against the caller's projection, which must name exactly two columns
     * in that order or addRow throws.
     */
    public static class MediaProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            File dir = new File(getContext().getCacheDir(), "DCIM");
            cursor.addRow(new Object[]{1, new File(dir, "portrait.jpg").getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Inserts are not stored and return null. Updates and deletes change nothing and report 0
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

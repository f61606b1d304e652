/*
 * Tests the picker's camera path with Robolectric and a paused main looper. The album is opened
 * through the router with scanning on, and its first tile starts the camera screen. A shot there
 * starts the scan screen, after which the album finishes with a uri_image whose JPEG has the
 * camera's picture size. A second test checks that the camera permission request made at setup is
 * not repeated after a pause and resume. Robolectric only records started activities, so each next
 * screen is built from the intent its starter recorded, while idleUntil moves the looper forward
 * between checks.
 */
package com.torvetec.module.photopick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.torvetec.module.common.router.ServiceRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraShotJobTest {

    @Test
    public void aShotFromTheAlbumsCameraTileIsScannedAndReturned() throws Exception {
        TorveTecApplication.isCanInitSdkLiveData.setValue(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The fake MediaStore from PhotoPickJobTest answers every query with its one photo row.
        Robolectric.setupContentProvider(PhotoPickJobTest.MediaProvider.class, MediaStore.AUTHORITY);
        // This plain activity only supplies a context for the album intent.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Postcard postcard = ServiceRouter.build("/photopick", "/photopickAlbum").withBoolean("photopick_scan_enable", true);
        // completion resolves the route, so getDestination gives the album class and getExtras the
        // scan flag.
        LogisticsCenter.completion(postcard);
        Activity album = Robolectric.buildActivity(postcard.getDestination().asSubclass(Activity.class),
                new Intent(home, postcard.getDestination()).putExtras(postcard.getExtras())).setup().get();
        RecyclerView photos = album.findViewById(R.id.photopick_album_activity_rv_photos);
        idleUntil(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 0);
        photos.measure(1080, 1920);
        photos.layout(0, 0, 1080, 1920);
        // Position 0 must start the camera screen, since the next lines look for its take button.
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();

        Activity camera = start(shadowOf(album).getNextStartedActivity());
        camera.findViewById(R.id.photopick_camera_take_btn).performClick();
        Intent[] scan = new Intent[1];
        idleUntil(() -> (scan[0] = shadowOf(camera).getNextStartedActivity()) != null);
        // Running the scan screen is what lets the album finish with a result.
        start(scan[0]);
        idleUntil(album::isFinishing);

        Uri uri = shadowOf(album).getResultIntent().getParcelableExtra("uri_image");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // The file is read whole and decoded for bounds only.
        byte[] jpeg = Files.readAllBytes(new File(uri.getPath()).toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        // The saved JPEG must have exactly the width and height of the picture size that
        // Robolectric's camera 0 reports.
        Camera.Size pictureSize = Camera.open(0).getParameters().getPictureSize();
        assertEquals(pictureSize.width, size.outWidth);
        assertEquals(pictureSize.height, size.outHeight);
    }

    @Test
    public void aDeniedCameraIsNotAskedForAgainWhenTheScreenComesBack() throws Exception {
        TorveTecApplication.isCanInitSdkLiveData.setValue(true);
        Postcard postcard = ServiceRouter.build("/photopick", "/photopickCamera");
        LogisticsCenter.completion(postcard);
        ActivityController<? extends Activity> camera = Robolectric.buildActivity(postcard.getDestination().asSubclass(Activity.class),
                new Intent(RuntimeEnvironment.getApplication(), postcard.getDestination()).putExtras(postcard.getExtras())).setup();
        // This is the request recorded while the camera screen was set up, and it must include
        // CAMERA.
        ShadowActivity.PermissionsRequest asked = shadowOf(camera.get()).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        camera.pause().resume(); // the system dialog closes on a denial and the screen resumes
        // A new request would replace the recorded object, so assertSame shows that none was made
        // on resume.
        assertSame(asked, shadowOf(camera.get()).getLastRequestedPermission());
    }

    /**
     * Builds and runs to resumed the activity class named in the intent's component.
     */
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /**
     * Polls the condition up to 200 times. After each failed check it sleeps 20 ms of real time
     * for background threads and then moves the paused main looper 100 ms ahead, running the tasks
     * that come due. The check is made before the assert, so a condition still false after 200
     * advances (20 simulated seconds) fails with "timed out".
     */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}

/*
 * Drives one whole edit journey under Robolectric. The photo-mask navigator starts a picker, and
 * the picked photo goes to the edit hub. The hub opens the filter screen on its age catalog, and
 * the filter and crop results are each handed back to the hub before a back press. Both host
 * fields and the face property point at one face server, so the age generation call can be seen in
 * answered(). Filter comes before crop because the crop result is compared with the aged one.
 */
package com.torvetec.module.photoedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.base.services.face.FaceServer;
import com.hd.wallpaper.backgrounds.home.presenter.home.PhotoMaskNavigator;
import com.torvetec.module.common.base.model.remote.net.ServerHosts;
import com.torvetec.module.photoedit.crop.CropActivity;
import com.torvetec.module.photoedit.filter.FilterActivity;
import com.torvetec.module.photoedit.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EditHubJobTest extends PhotoEditTestSupport {
    @Test
    public void oldCardPhotoOpensTheHubWhichGoesStraightIntoTheAgeCatalogAndTakesBackFilterAndCrop() throws Exception {
        // All three settings point at the same server, so any request sent through the face
        // property or either ServerHosts field lands where answered() can see it.
        FaceServer face = FaceServer.start(0);
        System.setProperty("face.host", face.url());
        ServerHosts.graphicsHost = face.url();
        ServerHosts.faccoreHost = face.url();
        Uri photo = photo("old.jpg", false);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoMaskNavigator navigator = PhotoMaskNavigator.getInstance();
        // The hub intent built from this journey is later expected to carry enter_from 2.
        navigator.setEnterParams(2, 2);
        navigator.navigate(home, true, false);
        // getNextStartedActivity consumes the picker launch, so the following wait sees the hub
        // launch instead.
        waitFor("picker", () -> shadowOf(home).getNextStartedActivity() != null);
        // Simulates the picker returning with request code 679 and RESULT_OK, with the photo under
        // uri_image, the same extra key the hub intent must carry on.
        navigator.onResult(679, Activity.RESULT_OK, new Intent().putExtra("uri_image", photo));
        // A one-slot array lets the lambda store the started intent, since a lambda can only
        // capture effectively final locals.
        Intent[] hubIntent = new Intent[1];
        waitFor("hub", () -> (hubIntent[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), hubIntent[0].getComponent().getClassName());
        assertEquals(photo, hubIntent[0].getParcelableExtra("uri_image"));
        assertEquals(2, hubIntent[0].getIntExtra("enter_from", 0));

        MainActivity hub = Robolectric.buildActivity(MainActivity.class, hubIntent[0]).setup().get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.main_catalog_gold).getVisibility());
        // No click is made first, so the hub has to start FilterActivity with request code 626 on
        // its own during setup.
        FilterActivity filter = next(hub, FilterActivity.class, 626).get();
        View root = filter.findViewById(android.R.id.content);
        // An explicit 1080x1920 measure and layout gives the filter views a fixed, known size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertEquals(2, filter.getIntent().getIntExtra("auto_enter_to", -1));
        Uri scaled = filter.getIntent().getParcelableExtra("uri_image");
        // The hub hands on a compressed copy stored under photoeditMain with a compress_ prefix,
        // not the original photo.
        assertTrue(scaled.getPath().contains("/photoeditMain/compress_"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding bounds only fills outHeight without pixels. The copy must be at most 1.3
        // screens tall, e.g. 2496 px on a 1920 px tall display.
        size.inJustDecodeBounds = true;
        byte[] jpeg = java.nio.file.Files.readAllBytes(new java.io.File(scaled.getPath()).toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        int screenHeight = hub.getResources().getDisplayMetrics().heightPixels;
        assertTrue(size.outHeight > 0 && size.outHeight <= 1.3f * screenHeight);

        RecyclerView filters = filter.findViewById(R.id.filter_selector);
        // Four filter_selector entries mark the age catalog as loaded, while the filer_catalogue
        // tab list must hold at least five catalogs.
        waitFor("age catalog", () -> filters.getAdapter().getItemCount() == 4);
        RecyclerView catalogs = filter.findViewById(R.id.filer_catalogue);
        assertTrue(catalogs.getAdapter().getItemCount() >= 5);

        // Save is pressed only once the generate path has been answered and the loading view is
        // gone.
        waitFor("aged picture", () -> face.answered().contains("/api/v1/old/bigdata/report/generate")
                && filter.findViewById(R.id.filter_loading).getVisibility() == View.GONE);
        filter.findViewById(R.id.tv_save).performClick();
        Uri aged = handedBack(filter, hub);
        // The saved file sits under a filter directory with a FilterImg_ prefix, unlike the
        // compress_ copy the hub sent in.
        assertTrue(aged.getPath().contains("/filter/FilterImg_"));
        face.stop();

        hub.findViewById(R.id.main_catalog_crop).performClick();
        // The crop screen is expected under the same request code 626 the filter screen used.
        CropActivity crop = next(hub, CropActivity.class, 626).get();
        waitFor("crop image", () -> ((android.widget.ImageView) crop.findViewById(R.id.crop_img)).getDrawable() != null);
        crop.findViewById(com.torvetec.module.common.R.id.navigation_bar_right_title).performClick();
        // The cropped result must be a different uri from the aged one the hub held.
        assertNotEquals(aged, handedBack(crop, hub));

        hub.onBackPressed();
        // Backing out of the edited hub shows a fragment tagged return dialog.
        waitFor("give-up question", () -> hub.getSupportFragmentManager().findFragmentByTag("return dialog") != null);
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("return dialog"));
    }

    /**
     * Waits until the screen is finishing, checks RESULT_OK, takes the result uri, and delivers it
     * to the hub under request code 626. It then waits until the hub intent carries that uri and
     * main_img has a drawable. The uri is returned so steps can be compared.
     */
    private static Uri handedBack(Activity screen, MainActivity hub) {
        waitFor(screen.getClass().getSimpleName() + " result", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Uri result = shadowOf(screen).getResultIntent().getData();
        deliver(screen, hub, 626);
        waitFor("hub shows the result", () -> result.equals(hub.getIntent().getParcelableExtra("uri_image"))
                && ((android.widget.ImageView) hub.findViewById(R.id.main_img)).getDrawable() != null);
        return result;
    }
}

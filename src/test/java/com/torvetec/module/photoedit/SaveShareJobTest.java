/*
 * Follows the hub's save path with the media store authority served by the Album provider. The hub
 * opens SaveActivity under request code 239. Its share button sends a chooser for a file-provider
 * uri, and its save button writes into the album. After saving, SaveActivity finishes with
 * RESULT_OK and starts FilterSavedAdActivity, and delivering that result makes the hub finish.
 * Album keeps its file in static fields that the test reads.
 */
package com.torvetec.module.photoedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;


import com.torvetec.module.photoedit.filter.FilterSavedAdActivity;
import com.torvetec.module.photoedit.main.MainActivity;
import com.torvetec.module.photoedit.main.SaveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class SaveShareJobTest extends PhotoEditTestSupport {
    @Test
    public void hubSaveWritesToTheAlbumThenShowsTheSavedScreenAndShareHandsOnTheExportedFile() throws Exception {
        // Registering Album under MediaStore.AUTHORITY sends the app's media store inserts and
        // file opens to it.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("uri_image", photo("save.jpg", false));
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        android.widget.ImageView image = hub.findViewById(R.id.main_img);
        // Nothing is clicked until the hub has loaded its image.
        waitFor("hub image", () -> image.getDrawable() != null);

        // The navigation bar's right title starts saving, and SaveActivity must then be started
        // for a result under request code 239.
        hub.findViewById(com.torvetec.module.common.R.id.navigation_bar_right_title).performClick();
        SaveActivity save = next(hub, SaveActivity.class, 239).get();
        save.findViewById(R.id.save_share).performClick();
        Intent[] shared = new Intent[1];
        // Share is checked while SaveActivity is still open. The chooser wraps a send intent whose
        // EXTRA_STREAM must be a file-provider uri under exportPhoto with a share_ prefix.
        waitFor("share", () -> (shared[0] = shadowOf(save).getNextStartedActivity()) != null);
        assertEquals(shared[0].toString(), Intent.ACTION_CHOOSER, shared[0].getAction());
        Intent send = shared[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://com.hd.wallpaper.backgrounds.fileprovider/files/exportPhoto/share_"));

        save.findViewById(R.id.save_save_to_photo).performClick();
        waitFor("saved", save::isFinishing);
        // A non-zero length shows the picture bytes reached the file that openFile handed out.
        assertTrue(Album.written.length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // FilterSavedAdActivity is the next activity started after saving.
        assertEquals(FilterSavedAdActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        // Delivering SaveActivity's RESULT_OK back to the hub must make the hub finish.
        deliver(save, hub, 239);
        assertTrue(hub.isFinishing());
    }

    /** The media store, keeping the one picture written to it and the collection it went to. */
    public static class Album extends ContentProvider {
        /**
         * Static so the test can read it without a handle on the provider instance. onCreate sets
         * it, and every openFile opens this same file whatever the uri.
         */
        public static File written;
        public static Uri collection;

        @Override
        public boolean onCreate() {
            written = new File(getContext().getCacheDir(), "album.jpg");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            collection = uri;
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // parseMode turns a mode string such as w or rw into ParcelFileDescriptor flags for
            // the one album file.
            return ParcelFileDescriptor.open(written, ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Query, delete and update do nothing; only insert and openFile take part in saving.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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

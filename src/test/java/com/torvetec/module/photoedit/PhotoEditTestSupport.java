package com.torvetec.module.photoedit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.hd.wallpaper.backgrounds.feed.ContentServerRule;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

/** A photo on disk and the screens started from one another, as the photo edit jobs need them, with the content server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class PhotoEditTestSupport {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /** A 600x800 photo: a light face-like oval on a dark ground (flat: one colour). */
    static Uri photo(String name, boolean flat) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 60, 90));
        if (!flat) {
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(Color.rgb(230, 190, 160));
            canvas.drawOval(180, 200, 420, 520, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Builds the activity that the given one started last for a result, checking its request code. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type, int requestCode) {
        Intent[] intent = new Intent[1];
        ContentServerRule.waitFor(type.getSimpleName() + " started", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult started =
                    shadowOf(from).getNextStartedActivityForResult();
            if (started != null && started.requestCode == requestCode
                    && started.intent.getComponent().getClassName().equals(type.getName())) {
                intent[0] = started.intent;
                shadowOf(from).getNextStartedActivity();
            }
            return intent[0] != null;
        });
        return Robolectric.buildActivity(type, intent[0]).setup();
    }

    /** Hands a screen's result back to the screen that started it. */
    static void deliver(Activity from, Activity to, int requestCode) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
    }
}

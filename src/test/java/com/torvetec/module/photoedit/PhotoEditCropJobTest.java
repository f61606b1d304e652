/*
 * Runs the crop screen on its own. A 400x600 blue JPEG is written to the cache, CropActivity.start
 * is called from a plain activity, and the started intent is built into a real screen. The frame
 * corner is dragged to half size in free mode, then the ratio at position 2 is chosen and
 * confirmed. The saved file must be square and wider than 100 px. A local waitFor polls with
 * sleeps and idles the paused main looper.
 */
package com.torvetec.module.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torvetec.module.common.util.kit.MmkvUtils;
import com.torvetec.module.photoedit.crop.CropActivity;
import com.torvetec.module.photoedit.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditCropJobTest {

    @Test
    public void cropToOneByOneReturnsTheSavedSquareImage() throws Exception {
        MmkvUtils.INSTANCE.initMmkv(RuntimeEnvironment.getApplication());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        AppCompatActivity editor = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // start must launch for a result under request code 626, which is checked before the
        // screen is built from that same intent.
        CropActivity.start(editor, Uri.fromFile(photo), 9, 626);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(626, started.requestCode);
        ActivityController<CropActivity> crop = Robolectric.buildActivity(CropActivity.class, started.intent).setup();

        RecyclerView ratios = crop.get().findViewById(R.id.crop_ratio);
        android.widget.ImageView image = crop.get().findViewById(R.id.crop_img);
        waitFor(() -> image.getDrawable() != null);
        // The ratio list is laid out at 1080 by 200 so its view holders exist for the clicks
        // below.
        ratios.measure(1080, 200);
        ratios.layout(0, 0, 1080, 200);
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick(); // 自由: a corner resizes the frame
        CropImageView frame = (CropImageView) image;
        // getFrameRect is in image coordinates. Mapping it through the image matrix and adding the
        // padding gives the frame where touches land on the view.
        RectF shown = frame.getFrameRect();
        frame.getImageMatrix().mapRect(shown);
        shown.offset(frame.getPaddingLeft(), frame.getPaddingTop());
        // DOWN lands on the bottom-right corner, then MOVE and UP go to the frame centre, pulling
        // the corner halfway in on both axes. The frame must then be half the drawable's size
        // within 2 px, e.g. 200x300 for the 400x600 photo.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? shown.right : shown.centerX();
            float y = action == MotionEvent.ACTION_DOWN ? shown.bottom : shown.centerY();
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        assertEquals(frame.getFrameRect().toString(), image.getDrawable().getIntrinsicWidth() / 2f, frame.getFrameRect().width(), 2);
        assertEquals(image.getDrawable().getIntrinsicHeight() / 2f, frame.getFrameRect().height(), 2);
        ratios.findViewHolderForAdapterPosition(2).itemView.performClick();
        crop.get().findViewById(com.torvetec.module.common.R.id.navigation_bar_right_title).performClick();
        // The result is read only once the screen is finishing.
        waitFor(() -> crop.get().isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        Uri saved = shadowOf(crop.get()).getResultIntent().getData();
        byte[] jpeg = Files.readAllBytes(new File(saved.getPath()).toPath());
        Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertTrue(cropped.getWidth() > 100);
    }

    /**
     * Polls up to 400 times, sleeping 25 ms and idling the paused main looper between checks so
     * queued UI work runs. That is about ten seconds before it fails with timed out.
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
}

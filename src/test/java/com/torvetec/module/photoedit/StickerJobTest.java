/*
 * Drives the photo-edit hub through a whole sticker session under Robolectric. The hub loads a
 * photo and opens the sticker screen. Once its catalog and stickers arrive, the test adds, drags
 * and deletes stickers by dispatching raw touch events. It then checks the ten-sticker limit
 * through the latest toast, folds the chooser sheet and confirms. It requires a composed 3:4 image
 * under emojiCache, which the hub takes back in place of its compressed copy. Fixed 1080x1920
 * measure and layout passes give the views real sizes, so positions and hit tests have coordinates
 * to work with.
 */
package com.torvetec.module.photoedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torvetec.module.photoedit.emoji.EmojiActivity;
import com.torvetec.module.photoedit.emoji.EmojiContainerLayout;
import com.torvetec.module.photoedit.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StickerJobTest extends PhotoEditTestSupport {
    @Test
    public void stickersFromTheServerAreAddedMovedRemovedAndComposedBackIntoTheHub() throws Exception {
        Uri photo = photo("sticker.jpg", false);
        Intent intent = new Intent().putExtra("uri_image", photo).putExtra("enter_from", 9);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class,
                intent.setClassName("com.hd.wallpaper.backgrounds", MainActivity.class.getName())).setup().get();
        android.widget.ImageView image = hub.findViewById(R.id.main_img);
        waitFor("hub image", () -> image.getDrawable() != null);
        // The hub replaces its uri_image extra with a compressed copy. That uri is kept so the
        // last assert can prove the composed picture replaced it.
        Uri compressed = hub.getIntent().getParcelableExtra("uri_image");
        assertTrue(compressed.getPath().contains("/photoeditMain/"));

        hub.findViewById(R.id.main_catalog_emoji).performClick();
        // The same request code 626 is handed to deliver at the end, when the result goes back to
        // the hub.
        EmojiActivity emoji = next(hub, EmojiActivity.class, 626).get();
        View root = emoji.findViewById(android.R.id.content);
        // A RecyclerView creates no view holders until it has a measured size, so the root gets a
        // 1080x1920 frame before the lists are polled.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView catalogs = emoji.findViewById(R.id.emoji_catalog);
        RecyclerView stickers = emoji.findViewById(R.id.emoji_chooser_list);
        // The test expects the catalog data to hold exactly 2 catalogs and 3 stickers.
        waitFor("sticker catalog", () -> catalogs.getAdapter().getItemCount() == 2
                && stickers.getAdapter().getItemCount() == 3);
        root.layout(0, 0, 1080, 1920);
        // Measure and layout run again inside the poll, because an adapter filled after the last
        // pass has no holder at position 0 until another layout happens.
        waitFor("sticker icons", () -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return stickers.findViewHolderForAdapterPosition(0) != null;
        });

        EmojiContainerLayout preview = emoji.findViewById(R.id.emoji_preview_container);
        assertTrue(preview.getBottom() <= emoji.findViewById(R.id.emoji_chooser).getTop()); // new stickers land above the open sheet
        View first = tapSticker(stickers, preview, 2);
        float startX = first.getX();
        touch(first, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, first.getHeight() / 2f);
        assertEquals(2, preview.getChildCount()); // a touch at a new sticker's middle is not its delete corner
        // Dragging from (50,50) to (150,90) moves the sticker by the difference, so x must grow by
        // 100. The 1-pixel tolerance absorbs float rounding.
        touch(first, MotionEvent.ACTION_DOWN, 50, 50);
        touch(first, MotionEvent.ACTION_MOVE, 150, 90);
        touch(first, MotionEvent.ACTION_UP, 150, 90);
        assertEquals(startX + 100, first.getX(), 1f);
        // A touch 5 pixels inside the top-right corner hits the delete corner. This leaves 1
        // child, the count before any sticker was added.
        touch(first, MotionEvent.ACTION_DOWN, first.getWidth() - 5, 5);
        assertEquals(1, preview.getChildCount());

        // The expected counts run from 2 to 11, which puts ten stickers on top of the one base
        // child.
        for (int i = 0; i < 10; i++) {
            tapSticker(stickers, preview, i + 2);
        }
        // An eleventh sticker is tried from position 1. The count must stay at 11 and the over-ten
        // toast must appear.
        stickers.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("refusal", () -> emoji.getString(R.string.over_ten_emoji).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, preview.getChildCount());

        emoji.findViewById(R.id.emoji_chooser_collapse_btn).performClick();
        android.widget.TextView fold = emoji.findViewById(R.id.emoji_chooser_collapse_text);
        waitFor("sheet folded", () -> emoji.getString(R.string.button_expand).contentEquals(fold.getText()));

        // The confirm button lives in the common module's navigation bar, so its id comes from
        // that module's R class.
        emoji.findViewById(com.torvetec.module.common.R.id.navigation_bar_right_title).performClick();
        waitFor("composed", emoji::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(emoji).getResultCode());
        Uri composed = shadowOf(emoji).getResultIntent().getData();
        assertTrue(composed.getPath().contains("/emojiCache/"));
        // inJustDecodeBounds reads only the image header, which fills outWidth and outHeight
        // without decoding pixels. Width over height must be 0.75 within 0.01.
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(composed.getPath(), size);
        assertEquals(0.75, size.outWidth / (double) size.outHeight, 0.01);
        deliver(emoji, hub, 626);
        waitFor("hub shows the composed picture", () -> composed.equals(hub.getIntent().getParcelableExtra("uri_image")));
        assertNotEquals(compressed, composed);
    }

    /**
     * Waits until the first sticker's icon has a drawable taller than it is wide, then taps it and
     * waits for the expected child count. It lays out the preview at 1080x1500 so the new child
     * gets a size and position, and returns the last child on the assumption that new stickers are
     * appended at the end.
     */
    private static View tapSticker(RecyclerView stickers, EmojiContainerLayout preview, int expectedChildren) {
        android.widget.ImageView icon = stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_emoji_img);
        waitFor("sticker icon", () -> icon.getDrawable() != null
                && icon.getDrawable().getIntrinsicHeight() > icon.getDrawable().getIntrinsicWidth());
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("sticker added", () -> preview.getChildCount() == expectedChildren);
        preview.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 1080, 1500);
        return preview.getChildAt(expectedChildren - 1);
    }

    /**
     * Down time and event time are both now. Going through dispatchTouchEvent runs the view's own
     * touch handling, as a real touch would.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
    }
}

package com.torvetec.module.common.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Composes a figure picture from its layers at the size of the person's picture, the editor's mould
 * area (in the background's own proportions): the background image, the person and the foreground
 * image, each drawn over that full size, as the editor shows them. Without a person the background's size is kept. An animated layer gives its
 * first frame.
 */
public class GifComposer {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public Bitmap compose(String backgroundPath, String foregroundPath, Bitmap person) throws IOException {
        Bitmap background = BitmapFactory.decodeFile(backgroundPath);
        if (background == null) {
            throw new IOException("cannot decode " + backgroundPath);
        }
        Bitmap size = person != null ? person : background;
        Bitmap result = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect bounds = new Rect(0, 0, result.getWidth(), result.getHeight());
        canvas.drawBitmap(background, null, bounds, paint);
        background.recycle();
        if (person != null) {
            canvas.drawBitmap(person, null, bounds, paint);
        }
        if (!TextUtils.isEmpty(foregroundPath)) {
            Bitmap foreground = BitmapFactory.decodeFile(foregroundPath);
            if (foreground == null) {
                throw new IOException("cannot decode " + foregroundPath);
            }
            canvas.drawBitmap(foreground, null, bounds, paint);
            foreground.recycle();
        }
        return result;
    }
}

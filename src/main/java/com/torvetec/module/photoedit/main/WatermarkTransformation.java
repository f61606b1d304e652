/*
 * Draws a bitmap resource as a watermark onto each image Glide loads, in a corner chosen by
 * gravity bits and inset by padding. transform loads the drawable on first use and lays the
 * watermark out in a display space whose longer side equals targetSize. It then clips the
 * watermark to fit and maps the rectangle back to the image's own pixels before drawing. equals,
 * hashCode and updateDiskCacheKey cover the same settings, so Glide's caches can tell differently
 * configured instances apart.
 */
package com.torvetec.module.photoedit.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.torvetec.module.framework.base.BaseApplication;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 使用GLide的Transformation在图片特定位置添加水印
 */
public class WatermarkTransformation extends BitmapTransformation {

    private static final byte[] cacheKey = "watermark2309".getBytes();

    private final int watermarkResId;
    private final int gravity;
    private final Rect padding;
    /**
     * Length in display pixels of the image's longer side; -1 means no scaling, so the watermark
     * is laid out at its intrinsic pixel size.
     */
    private final float targetSize;
    /**
     * Loaded on the first transform and reused afterwards; the resource must decode to a
     * BitmapDrawable or the cast fails.
     */
    private BitmapDrawable watermarkDrawable;

    public WatermarkTransformation(int watermarkResId, int gravity, Rect padding) {
        this(watermarkResId, gravity, padding, -1);
    }

    public WatermarkTransformation(int watermarkResId, int gravity, Rect padding, float targetSize) {
        this.watermarkResId = watermarkResId;
        this.gravity = gravity;
        this.padding = padding;
        this.targetSize = targetSize;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (watermarkDrawable == null) {
            watermarkDrawable = (BitmapDrawable) BaseApplication.getApplication().getResources().getDrawable(watermarkResId);
        }
        int watermarkWidth = watermarkDrawable.getIntrinsicWidth();
        int watermarkHeight = watermarkDrawable.getIntrinsicHeight();

        int mapWidth = toTransform.getWidth();
        int mapHeight = toTransform.getHeight();

        int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;

        float sizeScale = 1.0f;
        // Example: a 2000x1000 image with targetSize 500 gives sizeScale 0.25 and a 500x250
        // display space.
        if (targetSize != -1) {
            float defaultSize = (mapWidth > mapHeight) ? mapWidth : mapHeight;
            sizeScale = targetSize / defaultSize;
        }
        int showWidth = (int) (mapWidth * sizeScale);
        int showHeight = (int) (mapHeight * sizeScale);

        if (padding != null) {
            paddingLeft = padding.left;
            paddingTop = padding.top;
            paddingRight = padding.right;
            paddingBottom = padding.bottom;
        }

        // source selects the part of the watermark bitmap to draw and dest says where it lands;
        // both are computed in display space first.
        Rect source = new Rect();
        RectF dest = new RectF();

        // gravity 含 1 时靠左，否则靠右
        if ((gravity & 1) != 0) {
            source.left = 0;
            dest.left = paddingLeft;
            // If the left padding plus the watermark width exceed the display width, the source is
            // cropped so that only the part that fits is drawn.
            source.right = Math.min(watermarkWidth, (showWidth - paddingLeft));
            dest.right = Math.min(showWidth, paddingLeft + watermarkWidth);

        } else {
            // In the example, a 100x40 watermark with no padding gets source 0..100 and dest
            // 400..500.
            source.right = watermarkWidth;
            dest.right = showWidth - paddingRight;
            source.left = Math.max(0, watermarkWidth + paddingRight - showWidth);
            dest.left = Math.max(0, dest.right - watermarkWidth);
        }

        // gravity 含 4 时靠上，否则靠下
        if ((gravity & 4) != 0) {
            source.top = 0;
            dest.top = paddingTop;
            source.bottom = Math.min(watermarkHeight, (showHeight - paddingTop));
            dest.bottom = Math.min(showHeight, paddingTop + watermarkHeight);

        } else {
            // Likewise, the bottom case puts that watermark at dest 210..250.
            source.bottom = watermarkHeight;
            dest.bottom = showHeight - paddingBottom;
            source.top = Math.max(0, watermarkHeight + paddingBottom - showHeight);
            dest.top = Math.max(0, dest.bottom - watermarkHeight);
        }

        // Padding that leaves no room, such as a left padding at least as wide as the display,
        // gives an empty source, and the image is returned unchanged.
        if (source.left >= source.right || source.top >= source.bottom) {
            return toTransform;
        }

        // Dividing by the scale maps display space back to image pixels. The example's dest
        // becomes 1600..2000 by 840..1000, so the watermark covers 400x160 and keeps the same
        // share of the image at any resolution.
        dest.left /= sizeScale;
        dest.top /= sizeScale;
        dest.right /= sizeScale;
        dest.bottom /= sizeScale;

        // The output has the input's size; the input is drawn first so the watermark lies over it.
        Bitmap result = pool.get(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);
        canvas.drawBitmap(watermarkDrawable.getBitmap(), source, dest, null);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;

        if (padding != null) {
            paddingLeft = padding.left;
            paddingTop = padding.top;
            paddingRight = padding.right;
            paddingBottom = padding.bottom;
        }
        // Four bytes each for resource id and gravity, sixteen for the four padding ints and four
        // for the float, so the buffer is filled exactly; null padding is written as four zeros.
        int length = cacheKey.length + 4 + 4 + 16 + 4;
        ByteBuffer buffer = ByteBuffer.allocate(length)
                .put(cacheKey)
                .putInt(watermarkResId)
                .putInt(gravity)
                .putInt(paddingLeft).putInt(paddingTop).putInt
                        (paddingRight).putInt(paddingBottom)
                .putFloat(targetSize);
        ((Buffer) buffer).position(0);
        // The position was reset to 0 above, so get copies the whole buffer from the start.
        byte[] array = new byte[buffer.capacity()];
        buffer.get(array);
        messageDigest.update(array);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WatermarkTransformation) {
            WatermarkTransformation other = (WatermarkTransformation) obj;
            if (other.watermarkResId == watermarkResId
                    && other.gravity == gravity) {

                // Both null counts as a match and exactly one null does not; otherwise Rect.equals
                // compares all four sides.
                if (other.padding != null || padding != null) {
                    if (other.padding == null) {
                        return false;
                    }
                    if (padding == null || !padding.equals(other.padding)) {
                        return false;
                    }
                }
                return (other.targetSize == targetSize);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals compares, so equal instances always get the same hash.
        return watermarkResId
                + 2 * gravity
                + (padding == null ? 0 : padding.left + padding.right + padding.top + padding.bottom)
                + Float.floatToIntBits(targetSize);
    }
}

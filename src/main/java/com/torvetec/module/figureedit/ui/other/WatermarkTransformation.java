/*
 * A Glide bitmap transformation that draws a drawable resource over one corner of the image. Two
 * gravity bits pick the corner and padding gives the margins. When maxSize is given, placement is
 * computed as if the image's longer side were maxSize pixels and then mapped back, so the mark
 * keeps the same size relative to the image at any resolution. The mark is clipped when it does
 * not fit, and the source comes back untouched when nothing visible remains. updateDiskCacheKey,
 * equals and hashCode all cover resId, gravity, padding and maxSize.
 */
package com.torvetec.module.figureedit.ui.other;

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
 * Draws a watermark drawable onto the bitmap; maxSize is used to compute a scaler.
 */
@SuppressWarnings("WeakerAccess")
public class WatermarkTransformation extends BitmapTransformation {

    /**
     * Prefix that keeps this transformation's disk cache keys apart from those of other
     * transformations.
     */
    private static final byte[] ID_BYTES = "watermark2309".getBytes();

    /**
     * Loaded on the first transform call and reused afterwards; the cast assumes resId is a bitmap
     * resource.
     */
    private BitmapDrawable watermarkDrawable;

    private final int resId;
    private final int gravity;
    private final Rect padding;
    private final float maxSize;

    public WatermarkTransformation(int resId, int gravity, Rect padding) {
        this(resId, gravity, padding, -1);
    }

    public WatermarkTransformation(int resId, int gravity, Rect padding, float maxSize) {
        this.resId = resId;
        this.gravity = gravity;
        this.padding = padding;
        this.maxSize = maxSize;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        if (watermarkDrawable == null) {
            watermarkDrawable = (BitmapDrawable) BaseApplication.getApplication().getResources().getDrawable(resId);
        }

        int width = source.getWidth();
        int height = source.getHeight();

        int watermarkWidth = watermarkDrawable.getIntrinsicWidth();
        int watermarkHeight = watermarkDrawable.getIntrinsicHeight();

        // A maxSize of -1 means no scaling. Example: a 2016x1512 source with maxSize 1008 gives
        // scale 0.5, so the layout below works on a 1008x756 image.
        float scale = maxSize != -1 ? maxSize / (width > height ? width : height) : 1;

        // The compound assignment to int truncates the scaled size toward zero.
        width *= scale;
        height *= scale;

        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        if (padding != null) {
            paddingLeft = padding.left;
            paddingTop = padding.top;
            paddingRight = padding.right;
            paddingBottom = padding.bottom;
        }

        Rect rc = new Rect();
        RectF rcf = new RectF();
        // bit 1: align left, otherwise right
        if ((gravity & 1) != 0) {
            rc.left = 0;
            rcf.left = paddingLeft;
            rc.right = Math.min(watermarkWidth, width - paddingLeft);
            rcf.right = Math.min(width, paddingLeft + watermarkWidth);
        } else {
            rc.right = watermarkWidth;
            rcf.right = width - paddingRight;
            // If the watermark plus its margin is wider than the image, rc.left moves right so
            // only the watermark's right-hand part is drawn. With a 100x50 mark, gravity 10 and
            // padding 30 right and bottom on the 1008x756 example, rc covers the whole mark and
            // rcf is (878, 676, 978, 726).
            rc.left = Math.max(0, paddingRight + watermarkWidth - width);
            rcf.left = Math.max(0, rcf.right - watermarkWidth);
        }

        // bit 4: align top, otherwise bottom
        if ((gravity & 4) != 0) {
            rc.top = 0;
            rcf.top = paddingTop;
            rc.bottom = Math.min(watermarkHeight, height - paddingTop);
            rcf.bottom = Math.min(height, paddingTop + watermarkHeight);
        } else {
            rc.bottom = watermarkHeight;
            rcf.bottom = height - paddingBottom;
            rc.top = Math.max(0, paddingBottom + watermarkHeight - height);
            rcf.top = Math.max(0, rcf.bottom - watermarkHeight);
        }

        // The source rectangle is empty because the margins leave no room, so the original bitmap
        // is returned unchanged.
        if (rc.left >= rc.right || rc.top >= rc.bottom) {
            return source;
        }

        // Maps the destination back to full resolution: in the example, dividing by 0.5 gives
        // (1756, 1352, 1956, 1452), so the 100x50 mark is drawn at 200x100.
        rcf.left /= scale;
        rcf.top /= scale;
        rcf.right /= scale;
        rcf.bottom /= scale;

        Bitmap result;
        // The output has the source's size regardless of outWidth and outHeight; the source is
        // drawn first so the watermark lands on top.
        result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(watermarkDrawable.getBitmap(), rc, rcf, null);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        if (padding != null) {
            paddingLeft = padding.left;
            paddingTop = padding.top;
            paddingRight = padding.right;
            paddingBottom = padding.bottom;
        }
        // Fields are packed in a fixed order: the id bytes, then six ints (resId, gravity, four
        // paddings), then one float. The capacity is therefore ID_BYTES.length plus 28, and a null
        // padding is written as zeros.
        ByteBuffer buf =
                ByteBuffer.allocate(ID_BYTES.length + Integer.SIZE / Byte.SIZE * 6 + Float.SIZE / Byte.SIZE)
                        .put(ID_BYTES)
                        .putInt(resId)
                        .putInt(gravity)
                        .putInt(paddingLeft)
                        .putInt(paddingTop)
                        .putInt(paddingRight)
                        .putInt(paddingBottom)
                        .putFloat(maxSize);
        ((Buffer) buf).position(0);

        byte[] result = new byte[buf.capacity()];
        buf.get(result);

        messageDigest.update(result);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof WatermarkTransformation) {
            WatermarkTransformation other = (WatermarkTransformation) o;
            // Padding counts as equal when both are null or both are equal Rects; a null and a
            // non-null padding never match.
            result =
                    other.resId == resId
                            && other.gravity == gravity
                            && !(other.padding == null && padding != null)
                            && !(other.padding != null && padding == null)
                            && ((other.padding != null && padding != null)
                            ? other.padding.equals(padding)
                            : true)
                            && other.maxSize == maxSize;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Sums the same fields that equals compares, so equal transformations get equal hashes.
        int result = resId + gravity * 2;
        result += padding != null
                ? padding.left + padding.right + padding.top + padding.bottom
                : 0;
        result += Float.floatToIntBits(maxSize);
        return result;
    }

}

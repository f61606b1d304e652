/*
 * Fits a hairstyle image onto a portrait. apply detects two face key points and loads the
 * hairstyle bitmap, blocking the calling thread while it loads. It scales the hairstyle so the
 * distance between its two anchors matches the key-point distance. It then works out the rotation
 * and offset that line the first anchor up with the first key point. The returned bitmap is only
 * scaled; the angle, offsets and scaled size go into a placement object that callers read
 * afterwards through getPlacement. The matrix, center and placement fields are reused by every
 * call, so each apply overwrites the previous result.
 */
package com.torvetec.module.photoedit.filter.processor.hair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.photoedit.filter.processor.ImageFilter;
import com.torvetec.module.photoedit.util.FaceAppUtil;

import java.util.concurrent.locks.LockSupport;

public class HairFilter extends ImageFilter {

    private Context context;

    /**
     * Used as the image load source in fetchHairBitmap and, through its hash, in the cache key.
     */
    private String hairStyleId;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Matrix matrix = new Matrix();

    /**
     * Anchor positions in the unscaled hairstyle image; only the first two are read.
     */
    private PointF[] anchorPoints;

    private PointF center = new PointF();

    private HairPlacement placement = new HairPlacement();

    public HairFilter(Context context, int id, String name, String uri, String tag, String hairStyleId, PointF[] anchorPoints, int vipLevel, HairManager manager) {
        super(id, name, vipLevel, Uri.parse(uri));
        this.context = context;
        this.hairStyleId = hairStyleId;
        this.anchorPoints = anchorPoints;
    }

    @Override
    public String getCacheKey() {
        // Built from the title followed by the style id's hash, so the same title and style id
        // give the same key.
        return new StringBuilder()
                .append(getTitle())
                .append(hairStyleId.hashCode())
                .toString();
    }

    @Override
    public Bitmap apply(BitmapPool bitmapPool, Bitmap source) {
        Logger.info("HairFilter", "执行换发滤镜处理");

        // 用copyAnchorPoints是为了保证不改变原始锚点数据
        PointF[] dstPoints = copyAnchorPoints(anchorPoints);
        PointF[] srcPoints = FaceAppUtil.getInstance().detectKeyPoints(source);
        // Fewer than two points cannot give a distance or an angle. This path also disables the
        // filter, unlike the missing-hairstyle path below.
        if (srcPoints == null || srcPoints.length < 2) {
            Logger.error("HairFilter", "换发滤镜处理失败: 无法获取有效的人像耳点锚点");
            disable();
            return onProcessFailed(source);
        }

        // 此处等待发型图片加载完成
        Bitmap sticker = fetchHairBitmap();

        // Null means the load failed or was cleared.
        if (sticker == null) {
            Logger.error("HairFilter", "换发滤镜处理失败: 获取发型锚点错误");
            return onProcessFailed(source);
        }

        // For example, key points 200 px apart and anchors 100 px apart give a ratio of 2, so a
        // 300x400 hairstyle becomes 600x800.
        float ratio = (float) distanceRatio(srcPoints[0], srcPoints[1], dstPoints[0], dstPoints[1]);
        // 根据人像耳点锚点距离与发型锚点锚点距离的比例值, 缩放发型
        float stickerWidth = sticker.getWidth() * ratio;
        float stickerHeight = sticker.getHeight() * ratio;
        // Sizes are truncated to whole pixels, matching the bitmap created next.
        placement.width = (int) stickerWidth;
        placement.height = (int) stickerHeight;
        // 创建缩放后的发型热点图
        Bitmap targetSticker = Bitmap.createBitmap((int) stickerWidth, (int) stickerHeight, sticker.getConfig());
        Canvas canvas = new Canvas(targetSticker);
        matrix.reset();
        // Scaling about the origin keeps anchor coordinates proportional, which is why they are
        // multiplied by the same ratio below.
        matrix.setScale(ratio, ratio, 0, 0);
        canvas.drawBitmap(sticker, matrix, paint);

        dstPoints[0].x = dstPoints[0].x * ratio;
        dstPoints[0].y = dstPoints[0].y * ratio;
        dstPoints[1].x = dstPoints[1].x * ratio;
        dstPoints[1].y = dstPoints[1].y * ratio;

        double srcAngle = angle(srcPoints[0], srcPoints[1]);
        double dstAngle = angle(dstPoints[0], dstPoints[1]);
        // Rounded to whole degrees; a face line at 10.4 and an anchor line at 2.0 give 8.
        float delta = (float) Math.round(srcAngle - dstAngle);

        // 发型图片的中心
        PointF stickerOrigin = new PointF(stickerWidth / 2f, stickerHeight / 2f);
        // Starts at the first scaled anchor. rotateOffset then rewrites it in place to that
        // anchor's position after the sticker is rotated by delta about its middle.
        center.set(dstPoints[0].x, dstPoints[0].y);
        rotateOffset(delta, center, stickerOrigin);
        // 发型图片左上角到发型锚点的偏移量
        float offsetX = srcPoints[0].x - center.x;
        float offsetY = srcPoints[0].y - center.y;

        placement.angle = delta;
        placement.offsetX = offsetX;
        placement.offsetY = offsetY;

        // Reported only on this success path.
        AnalyticsReporter.reportByName("hair_effect_suc");

        return targetSticker;
    }

    public HairPlacement getPlacement() {
        return placement;
    }

    @Override
    public void release() {

    }

    /**
     * Parks the calling thread until one of the three Glide callbacks unparks it. Only
     * onResourceReady fills the one-element array, so a failed or cleared load returns null. The
     * array is needed because the anonymous target can only write through an effectively final
     * local.
     */
    private Bitmap fetchHairBitmap() {
        Thread playerThread = Thread.currentThread();
        Bitmap[] bitmaps = new Bitmap[1];
        ImageLoader.with(context).asBitmap().load(hairStyleId).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontAnimate()
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        LockSupport.unpark(playerThread);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        bitmaps[0] = resource;
                        LockSupport.unpark(playerThread);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        LockSupport.unpark(playerThread);
                    }
                });
        LockSupport.park();
        return bitmaps[0];
    }

    /**
     * Makes fresh PointF copies so the ratio scaling in apply never changes the stored anchors;
     * the input needs at least two entries.
     */
    private PointF[] copyAnchorPoints(PointF[] pivots) {
        return new PointF[]{
                new PointF(pivots[0].x, pivots[0].y),
                new PointF(pivots[1].x, pivots[1].y)
        };
    }

    private double distanceRatio(PointF a0, PointF a1, PointF b0, PointF b1) {
        return distance(a0, a1) / distance(b0, b1);
    }

    private double distance(PointF p0, PointF p1) {
        return distance(p0.x, p0.y, p1.x, p1.y);
    }

    /**
     * Euclidean distance; for example, (0,0) to (3,4) is 5.
     */
    private double distance(float x0, float y0, float x1, float y1) {
        double res;
        float ax = Math.abs(x0 - x1);
        float ay = Math.abs(y0 - y1);
        res = Math.sqrt(Math.pow(ax, 2f) + Math.pow(ay, 2f));
        return res;
    }

    private double angle(PointF p0, PointF p1) {
        return angle(p0.x, p0.y, p1.x, p1.y);
    }

    /**
     * 计算两点间的角度
     */
    private double angle(float x0, float y0, float x1, float y1) {
        // Result is in degrees in [0, 360), measured from the positive x axis toward positive y.
        // For example, (0,0) to (1,1) gives 45, (0,0) to (-1,1) gives 180 - 45 = 135, and
        // identical points give 0.
        double res;
        if (x0 == x1 && y0 == y1) {
            res = 0f;
        } else if (x0 == x1) {
            res = y0 > y1 ? 270f : 90f;
        } else if (y0 == y1) {
            res = x0 > x1 ? 180f : 0f;
        } else {
            float ax = Math.abs(x0 - x1);
            float ay = Math.abs(y0 - y1);
            double asin = Math.asin(ay / Math.sqrt(Math.pow(ax, 2f) + Math.pow(ay, 2f)));
            asin = Math.toDegrees(asin);
            if (x0 > x1) {
                res = y0 > y1 ? 180 + asin : 180 - asin;
            } else {
                res = y0 > y1 ? 360 - asin : asin;
            }
        }
        return res;
    }

    /**
     * 计算偏转后 dst 到 pivot 的偏移值,
     * 此方法会修改 dst 的值
     */
    private void rotateOffset(float rotate, PointF dst, PointF pivot) {
        // The direction from dst to pivot is turned by rotate and folded into a first-quadrant
        // angle. The signed pivot plus the cos and sin offsets then gives dst's new coordinates.
        // With pivot (50,50) and dst (0,50), rotate 0 keeps (0,50) and rotate 90 yields (50,0).
        float x0 = pivot.x;
        float y0 = pivot.y;
        double distance = distance(dst, pivot);
        double angle = (angle(dst, pivot) + rotate) % 360;
        if (angle <= 90) {
            x0 = -x0;
            y0 = -y0;
        } else if (angle <= 180) {
            angle = 180 - angle;
            y0 = -y0;
        } else if (angle <= 270) {
            angle -= 180;
        } else {
            angle = 360 - angle;
            x0 = -x0;
        }
        angle = Math.toRadians(angle);
        float offsetX = x0 + (float) (Math.cos(angle) * distance);
        float offsetY = y0 + (float) (distance * Math.sin(angle));
        // Absolute values are stored, so the written coordinates are never negative.
        dst.x = Math.abs(offsetX);
        dst.y = Math.abs(offsetY);
    }

    /**
     * Holds the result of the last apply: the scaled sticker size, the rotation in whole degrees,
     * and the first face key point minus the rotated anchor position.
     */
    public static class HairPlacement {
        public int width = 0;
        public int height = 0;
        public float angle = 0f;
        public float offsetX = 0f;
        public float offsetY = 0f;
    }

}

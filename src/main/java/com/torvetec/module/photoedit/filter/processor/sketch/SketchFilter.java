/*
 * Turns a single-face portrait into a sketch made by a remote service. apply scales the source and
 * counts faces. It then either uploads the scaled image once per key through SketchManager or
 * reuses the stored upload info. processSketch subscribes to the manager's URL observable and
 * loads the returned URL through Glide with a fallback filter transformation. It parks the calling
 * thread until a load callback or the error handler wakes it. Every failure path returns
 * onProcessFailed(source), and the list of processed URLs decides whether getCacheKey gives a
 * stable key.
 */
package com.torvetec.module.photoedit.filter.processor.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.Filter;
import com.torvetec.module.photoedit.filter.processor.FilterTransformation;
import com.torvetec.module.photoedit.filter.processor.ImageFilter;
import com.torvetec.module.photoedit.filter.processor.OriginalFilter;
import com.torvetec.module.photoedit.filter.processor.SketchProcessor;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;
import com.torvetec.module.photoedit.filter.processor.exception.MultipleFaceException;
import com.torvetec.module.photoedit.util.FilterUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class SketchFilter extends ImageFilter implements SketchProcessor {

    private Context context;

    // 此LIST用于缓存已处理过的URL，每使用过一个URL就会添加一次
    private List<String> processedUrls = new ArrayList<>();

    // 此KEY用于查询和缓存人像的上传信息
    private String key;

    /**
     * Reused builder; getCacheKey clears it on each call.
     */
    private StringBuilder cacheKeyBuilder = new StringBuilder();

    private SketchManager sketchManager;

    /**
     * May be null, in which case loadSketch uses an OriginalFilter instead.
     */
    private Filter fallbackFilter;

    public SketchFilter(Context context, int id, String name, String uri, String key, int vipLevel, SketchManager sketchManager) {
        this(context, id, name, uri, key, vipLevel, sketchManager, null);
    }

    public SketchFilter(Context context, int id, String name, String uri, String key, int vipLevel, SketchManager sketchManager, Filter fallbackFilter) {
        super(id, name, vipLevel, Uri.parse(uri));
        this.context = context;
        this.key = key;
        this.sketchManager = sketchManager;
        this.fallbackFilter = fallbackFilter;
    }


    @Override
    public String getCacheKey() {
        // Until a sketch URL has been recorded, the key ends with the current time in
        // milliseconds, so separate calls rarely share a key. After the first load it is just the
        // title.
        cacheKeyBuilder.setLength(0);
        cacheKeyBuilder.append(getTitle());
        if (processedUrls.isEmpty()) {
            cacheKeyBuilder.append(System.currentTimeMillis());
        }
        return cacheKeyBuilder.toString();
    }

    @Override
    public Bitmap apply(BitmapPool bitmapPool, Bitmap source) {
        // Without a manager nothing can be uploaded or requested.
        if (sketchManager == null) {
            return onProcessFailed(source);
        }
        // Face counting and upload both use the scaled copy; failure results are built from the
        // original source.
        Bitmap scaledSource = FilterUtil.scaleBitmap(bitmapPool, source);
        int faceCount = FilterUtil.detectFaceCount(scaledSource);
        S3InfoBean s3InfoBean = null;
        // No face disables the filter. Several faces only show a message, so the filter stays
        // enabled.
        if (faceCount == 0) {
            disable();
            showMessage(context, context.getString(R.string.face_recognize_failed));
            return onProcessFailed(source);
        } else if (faceCount > 1) {
            showMessage(context, context.getString(R.string.age_too_much_face));
            return onProcessFailed(source);
        } else if (!sketchManager.isUploaded(key)) {
            // 只有一张人脸，可以上传
            s3InfoBean = new S3InfoBean();
            // Upload fills s3InfoBean. A result of -2 shows a network message, -1 and 1 fail
            // without a message, and any other code continues to the sketch request.
            int res = sketchManager.uploadToOss(key, scaledSource, s3InfoBean);
            // -2 表示网络错误
            if (res == -2) {
                showMessage(context, context.getString(R.string.age_network_error));
                return onProcessFailed(source);
            } else if (res == -1 ||
                    res == 1) {
                return onProcessFailed(source);
            }
        } else {
            // This key is already uploaded, so the stored info is reused without uploading again.
            s3InfoBean = sketchManager.getS3Info(key);
        }
        return processSketch(source, s3InfoBean);
    }

    @Override
    public Filter getFallbackFilter() {
        return fallbackFilter;
    }

    @Override
    public void release() {

    }

    private Bitmap processSketch(Bitmap source, S3InfoBean s3InfoBean) {
        // Null means the manager could not build the request, for example when the upload info is
        // missing.
        Observable<String> observable = sketchManager.generateSketch(s3InfoBean);
        if (observable == null) {
            return onProcessFailed(source);
        }
        Thread playerThread = Thread.currentThread();
        Bitmap[] bitmaps = new Bitmap[1];
        // map runs loadSketch for each emitted URL. An error goes to handleError, which also
        // unparks this thread. The one-element array lets the callbacks hand the bitmap back here.
        observable
                .map(url -> loadSketch(bitmaps, playerThread, url))
                .subscribe(res -> onResult(res),
                        error -> handleError(playerThread, error));
        // Blocks until a Glide callback or handleError unparks the thread. A null bitmap means the
        // load failed, was cleared, or errored.
        LockSupport.park();
        Bitmap res = bitmaps[0];
        return res == null ? onProcessFailed(source) : res;
    }

    private Boolean loadSketch(Bitmap[] bitmaps, Thread playerThread, String url) throws Exception {
        // 记录url
        processedUrls.add(url);
        // The fallback filter, or an OriginalFilter, is applied to the downloaded image through
        // FilterTransformation before it reaches the target.
        Filter fbFilter = fallbackFilter == null ? new OriginalFilter(context) : fallbackFilter;
        // The target wraps a new ImageView only to receive the bitmap. Each callback unparks the
        // waiting thread, and only onResourceReady stores a result.
        ImageLoader.with(context).asBitmap().load(url).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontAnimate()
                .transform(new FilterTransformation(fbFilter))
                .into(new BitmapImageViewTarget(new ImageView(context)) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        bitmaps[0] = resource;
                        LockSupport.unpark(playerThread);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        LockSupport.unpark(playerThread);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        LockSupport.unpark(playerThread);
                    }
                });
        // The returned value is ignored by onResult.
        return true;
    }

    private static void onResult(Boolean res) throws Exception {
    }

    private void handleError(Thread playerThread, Throwable throwable) throws Exception {
        //  构建人脸识别错误的异常信息
        if (throwable instanceof FaceRecognizeException) {
            // Only a face recognition failure disables the filter. Every branch ends by unparking
            // the waiting thread so processSketch can return.
            disable();
            showMessage(context, context.getString(R.string.face_recognize_failed));
        } else if (throwable instanceof MultipleFaceException) {
            showMessage(context, context.getString(R.string.age_too_much_face));
        } else {
            showMessage(context, context.getString(R.string.filter_process_failed));
        }
        LockSupport.unpark(playerThread);
    }

}

/*
 * Applies an aging effect to a bitmap synchronously on the calling thread. apply scales the image
 * and requires exactly one detected face. It uploads the scaled image through the FilterModel
 * unless a result for the label is already held, then runAgeProcess gets a result URL as an
 * Observable from AgeFilter2 or AgeFilterService. That URL is loaded through Glide with a fallback
 * filter while the caller parks until a Glide callback or the error handler unparks it, passing
 * the bitmap through a one-element array. Every failure path returns onProcessFailed.
 */
package com.torvetec.module.photoedit.filter.processor.age;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.Filter;
import com.torvetec.module.photoedit.filter.processor.FilterTransformation;
import com.torvetec.module.photoedit.filter.processor.ImageFilter;
import com.torvetec.module.photoedit.filter.processor.OriginalFilter;
import com.torvetec.module.photoedit.filter.processor.model.FilterModel;
import com.torvetec.module.photoedit.filter.processor.bean.S3InfoBean;
import com.torvetec.module.photoedit.filter.processor.exception.FaceRecognizeException;
import com.torvetec.module.photoedit.filter.processor.exception.MultipleFaceException;
import com.torvetec.module.photoedit.util.FilterUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * 变老滤镜基类
 */
public class AgeFilter extends ImageFilter {
    private Context context;
    private FilterModel ageProvider;
    private String label;
    private int age;
    /**
     * Result URLs recorded by requestAgeImage; while this is empty, getCacheKey appends a
     * timestamp.
     */
    private List<String> processedKeys = new ArrayList<>();
    /**
     * Filter applied to the downloaded result; null means a new OriginalFilter, which leaves it
     * unchanged.
     */
    private Filter fallback;

    /**
     * @param context
     * @param filterId
     * @param title
     * @param age      年龄
     * @param uri      滤镜的资源
     * @param label    滤镜label
     * @param level    滤镜强度
     */
    public AgeFilter(Context context, int filterId, String title, int age, String uri, String label, int level, FilterModel ageProvider) {
        this(context, filterId, title, age, uri, label, level, ageProvider, null);
    }

    public AgeFilter(Context context, int filterId, String title, int age, String uri, String label, int level, FilterModel ageProvider, Filter fallback) {
        super(filterId, title, level, Uri.parse(uri));
        this.context = context;
        this.age = age;
        this.label = label;
        this.ageProvider = ageProvider;
        this.fallback = fallback;
    }

    @Override
    public String getCacheKey() {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(getTitle());
        keyBuilder.append(age);
        // 新建对象时不缓存（防止生成缓存key不同的结果）
        // 未被处理的对象不缓存
        if (processedKeys.isEmpty()) {
            // Example: title "T" and age 60 give "T60" once a URL has been recorded, but "T60"
            // followed by the current millisecond time before that. So each call yields a new key
            // and nothing is reused from cache.
            keyBuilder.append(System.currentTimeMillis());
        }
        return keyBuilder.toString();
    }

    @Override
    public Bitmap apply(BitmapPool pool, Bitmap toTransform) {
        // Age 0 or no provider means there is nothing to compute.
        if (age == 0 || ageProvider == null) {
            // 不修改图片
            return onProcessFailed(toTransform);
        }
        // 缩放图片
        Bitmap scaledBitmap = FilterUtil.scaleBitmap(pool, toTransform);

        // 人脸数量识别
        int faceCount = FilterUtil.detectFaceCount(scaledBitmap);
        // Zero faces disables the filter, so isDisabled becomes true. Several faces only shows a
        // message and leaves the filter enabled.
        if (faceCount == 0) {
            // 没有识别到人脸，不处理图片，并提示用户
            disable();
            showMessage(context, context.getString(R.string.face_recognize_failed));
            return onProcessFailed(toTransform);
        }
        if (faceCount > 1) {
            // 多人脸，不处理图片，并提示用户
            showMessage(context, context.getString(R.string.age_too_much_face));
            return onProcessFailed(toTransform);
        }

        // 算法处理
        S3InfoBean s3InfoBean;
        // When the provider already holds a result for this label, its S3 info is reused and no
        // upload happens.
        if (!ageProvider.hasCachedResult(label)) {
            s3InfoBean = new S3InfoBean();
            int uploadSuccess = ageProvider.uploadToOss(label, scaledBitmap, s3InfoBean);
            // Only -2, -1 and 1 count as failure here; any other code continues with the S3 info
            // the upload filled in. Only -2 also shows the network-error message.
            if (uploadSuccess == -2) {
                showMessage(context, context.getString(R.string.age_network_error));
                return onProcessFailed(toTransform);
            } else if (uploadSuccess == -1) {
                return onProcessFailed(toTransform);
            } else if (uploadSuccess == 1) {
                return onProcessFailed(toTransform);
            }
        } else {
            s3InfoBean = ageProvider.getS3Info(label);
        }

        return runAgeProcess(toTransform, s3InfoBean);
    }

    /**
     * 执行算法
     */
    private Bitmap runAgeProcess(Bitmap toTransform, S3InfoBean s3InfoBean) {
        Observable<String> observable = null;
        // Only these two provider types are dispatched; any other FilterModel leaves observable
        // null and ends in failure.
        if (ageProvider instanceof AgeFilter2) {
            observable = ((AgeFilter2) ageProvider).applyAgeFilter(age, s3InfoBean);
        } else if (ageProvider instanceof AgeFilterService) {
            observable = ((AgeFilterService) ageProvider).fetchAgeFilter(age, s3InfoBean);
        }
        if (observable == null) {
            // 构建服务请求错误或无数据，不处理图片
            return onProcessFailed(toTransform);
        } else {
            // Captured before subscribing so callbacks running on other threads unpark exactly
            // this thread.
            Thread thread = Thread.currentThread();// 当前线程
            // A one-element array lets the lambdas and the anonymous target write the result back
            // into this frame.
            final Bitmap[] bitmaps = new Bitmap[1];
            // Each emitted URL goes to requestAgeImage, whose Boolean is discarded by
            // consumeResult. Errors anywhere in the chain, including ones thrown inside
            // requestAgeImage, reach onAgeError.
            observable.map(url -> requestAgeImage(bitmaps, thread, url))
                    .subscribe(AgeFilter::consumeResult, throwable -> onAgeError(thread, throwable));
            // Woken by onResourceReady, by the target's other overrides, or by onAgeError. A null
            // slot afterwards means failure.
            LockSupport.park();// 阻塞当前线程
            Bitmap bitmap = bitmaps[0];
            // Null after load failure, load cleared, or onAgeError.
            if (bitmap == null) {
                return onProcessFailed(toTransform);
            }
            return bitmap;
        }
    }

    private Boolean requestAgeImage(Bitmap[] bitmaps, Thread thread, String url) throws Exception {
        // Recording the URL makes later getCacheKey calls drop the timestamp.
        processedKeys.add(url);
        Filter filter = fallback == null ? new OriginalFilter(context) : fallback;
        ImageLoader.with(context).asBitmap()
                .load(url)
                // 原图尺寸
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .dontAnimate()
                .transform(new FilterTransformation(filter))
                .into(new BitmapImageViewTarget(new ImageView(context)) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        // Stored before unpark so the woken thread finds the bitmap.
                        bitmaps[0] = resource;
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                        // Unparks without filling the slot, so runAgeProcess treats this as
                        // failure.
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        // Same as a failed load: the slot stays null.
                        LockSupport.unpark(thread);
                    }
                });
        // The value only satisfies map; the image loads asynchronously after this returns.
        return true;
    }

    private void onAgeError(Thread thread, Throwable throwable) throws Exception {
        // AgeFilterService throws this when detection yields no face info, and it disables the
        // filter like the zero-face case in apply.
        if (throwable instanceof FaceRecognizeException) {
            // 人脸识别失败
            disable();
            showMessage(context, context.getString(R.string.face_recognize_failed));
        } else if (throwable instanceof MultipleFaceException) {
            // 多人脸，不处理图片，并提示用户
            showMessage(context, context.getString(R.string.age_too_much_face));
        } else {
            showMessage(context, context.getString(R.string.filter_process_failed));
        }
        // 解除线程等待停
        LockSupport.unpark(thread);
    }

    public int getAge() {
        return age;
    }

    /**
     * Empty subscriber; results are delivered through the Glide target instead.
     */
    private static void consumeResult(Boolean aBoolean) throws Exception {
    }

    /**
     * Release Resource
     */
    @Override
    public void release() {
    }

}

/*
 * An image filter that sends a photo with exactly one face to ChildFilter, then downloads the
 * returned image and runs a local filter over it. apply scales the source, counts its faces and
 * calls process. It then loads the url through ImageLoader with the fallback filter, or with an
 * OriginalFilter when none was given. Each failure shows a message and returns
 * onProcessFailed(source), and a successful url also changes getCacheKey.
 */
package com.torvetec.module.photoedit.filter.processor.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.target.Target;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.Filter;
import com.torvetec.module.photoedit.filter.processor.FilterTransformation;
import com.torvetec.module.photoedit.filter.processor.ImageFilter;
import com.torvetec.module.photoedit.filter.processor.OriginalFilter;
import com.torvetec.module.photoedit.filter.processor.SketchProcessor;
import com.torvetec.module.photoedit.util.FilterUtil;

/**
 * 云端人脸滤镜: 一张人脸的图交给云端, 结果url再经过本地效果; 此处为儿童滤镜(云端变年轻)
 */
public class FilterTask extends ImageFilter implements SketchProcessor {
    private final Context context;
    private final String key;
    private final ChildFilter childFilter;
    private final Filter fallbackFilter;
    private String resultUrl;

    public FilterTask(Context context, int id, String name, String uri, String key, int vipLevel, ChildFilter childFilter) {
        this(context, id, name, uri, key, vipLevel, childFilter, null);
    }

    public FilterTask(Context context, int id, String name, String uri, String key, int vipLevel, ChildFilter childFilter, Filter fallbackFilter) {
        super(id, name, vipLevel, Uri.parse(uri));
        this.context = context;
        this.key = key;
        this.childFilter = childFilter;
        this.fallbackFilter = fallbackFilter;
    }

    @Override
    public String getCacheKey() {
        // Until a url has been stored, the key carries the current time and so differs on each
        // call. After that it is the title plus key; for example, title Child and key k1 give
        // Childk1.
        return resultUrl == null ? getTitle() + System.currentTimeMillis() : getTitle() + key;
    }

    @Override
    public Bitmap apply(BitmapPool pool, Bitmap source) {
        Bitmap scaled = FilterUtil.scaleBitmap(pool, source);
        int faceCount = FilterUtil.detectFaceCount(scaled);
        if (faceCount == 0) {
            // Only the no-face case disables the filter; more than one face just fails this run.
            disable();
            showMessage(context, context.getString(R.string.face_recognize_failed));
            return onProcessFailed(source);
        } else if (faceCount > 1) {
            showMessage(context, context.getString(R.string.age_too_much_face));
            return onProcessFailed(source);
        }
        String url = process(scaled);
        if (url == null) {
            showMessage(context, context.getString(R.string.filter_process_failed));
            return onProcessFailed(source);
        }
        resultUrl = url;
        Filter filter = fallbackFilter == null ? new OriginalFilter(context) : fallbackFilter;
        try {
            // get() blocks the calling thread until the full-size image has been loaded and
            // filtered.
            return ImageLoader.with(context).asBitmap().load(url)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .transform(new FilterTransformation(filter))
                    .submit().get();
        } catch (Exception e) {
            showMessage(context, context.getString(R.string.filter_process_failed));
            return onProcessFailed(source);
        }
    }

    /**
     * @return 云端结果图片的url, 失败为null
     */
    protected String process(Bitmap scaled) {
        // This method is protected and not final, so a subclass can use another remote service;
        // the default asks ChildFilter.
        return childFilter.toChild(scaled);
    }

    @Override
    public Filter getFallbackFilter() {
        return fallbackFilter;
    }

    @Override
    public void release() {
    }
}

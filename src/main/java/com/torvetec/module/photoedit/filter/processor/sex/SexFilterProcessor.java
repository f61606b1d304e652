package com.torvetec.module.photoedit.filter.processor.sex;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.target.Target;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.ImageFilter;
import com.torvetec.module.photoedit.util.FilterUtil;

/**
 * 性别转换滤镜
 */
public class SexFilterProcessor extends ImageFilter {
    private final Context context;
    private final int gender;
    private final String key;
    private final TXSexModel model;
    private String resultUrl;

    public SexFilterProcessor(Context context, int id, String name, int gender, String uri, String key, int vipLevel, TXSexModel model) {
        super(id, name, vipLevel, Uri.parse(uri));
        this.context = context;
        this.gender = gender;
        this.key = key;
        this.model = model;
    }

    @Override
    public String getCacheKey() {
        return resultUrl == null ? getTitle() + System.currentTimeMillis() : getTitle() + gender + key;
    }

    @Override
    public Bitmap apply(BitmapPool pool, Bitmap source) {
        Bitmap scaled = FilterUtil.scaleBitmap(pool, source);
        int faceCount = FilterUtil.detectFaceCount(scaled);
        if (faceCount == 0) {
            disable();
            showMessage(context, context.getString(R.string.face_recognize_failed));
            return onProcessFailed(source);
        } else if (faceCount > 1) {
            showMessage(context, context.getString(R.string.age_too_much_face));
            return onProcessFailed(source);
        }
        String url = model.swapGender(scaled, gender);
        if (url == null) {
            showMessage(context, context.getString(R.string.filter_process_failed));
            return onProcessFailed(source);
        }
        resultUrl = url;
        try {
            return ImageLoader.with(context).asBitmap().load(url)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).submit().get();
        } catch (Exception e) {
            showMessage(context, context.getString(R.string.filter_process_failed));
            return onProcessFailed(source);
        }
    }

    @Override
    public void release() {
    }
}

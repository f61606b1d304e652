/*
 * Identity filter with id -1. apply returns the input unchanged, and the constructor sets its Uri
 * from the bundled original-image resource through ImageLoader.getImage. AgeFilter uses it as the
 * default filter for downloaded results.
 */
package com.torvetec.module.photoedit.filter.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.R;

/**
 * 原始滤镜
 */
public class OriginalFilter extends Filter {

    public OriginalFilter(Context context) {
        super(-1, "默认");
        setUri(Uri.parse(ImageLoader.getImage(context, R.mipmap.original)));
    }

    @Override
    public Bitmap apply(BitmapPool pool, Bitmap toTransform) {
        // Returns the very instance passed in, so no new bitmap is taken from the pool.
        return toTransform;
    }

    @Override
    public void release() {
    }
}

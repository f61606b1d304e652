/*
 * Adapts a Filter to Glide's BitmapTransformation. transform hands the pooled input straight to
 * the filter, and caching identity (disk key, equals, hashCode) comes entirely from the filter's
 * cache key string.
 */
package com.torvetec.module.photoedit.filter.processor;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Wraps a filter so that Glide can apply it as a bitmap transformation
 */
public class FilterTransformation extends BitmapTransformation {
    private final Filter filter;
    public FilterTransformation(Filter filter) {
        this.filter = filter;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return filter.apply(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // getBytes uses the platform default charset; the key bytes must stay stable between runs
        // for disk-cache hits.
        messageDigest.update(filter.getCacheKey().getBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FilterTransformation) {
            FilterTransformation t = (FilterTransformation) o;
            // Equal whenever the cache keys match, even for different Filter instances, which
            // keeps equals consistent with hashCode below.
            return t.filter.getCacheKey().equals(filter.getCacheKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return filter.getCacheKey().hashCode();
    }
}

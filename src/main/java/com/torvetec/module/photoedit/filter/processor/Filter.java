/*
 * Abstract base for image filters. It holds an id, a display title, a strength level, a resource
 * Uri and a lock state. Subclasses must turn an input Bitmap into an output in apply, and free
 * whatever they hold in release.
 */
package com.torvetec.module.photoedit.filter.processor;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * 滤镜基类
 */
public abstract class Filter {
    private int filterId;
    private String title;
    /**
     * Stays -1 when the two-argument constructor is used; only the three- and four-argument
     * constructors or setLevel change it.
     */
    private int level = -1;
    private Uri uri;
    private int lockState;

    public Filter(int filterId, String title) {
        this.filterId = filterId;
        this.title = title;
    }

    public Filter(int filterId, String title, int level) {
        this.filterId = filterId;
        this.title = title;
        this.level = level;
    }

    /**
     * @param filterId
     * @param title
     * @param level
     * @param uri 滤镜的资源
     */
    public Filter(int filterId, String title, int level, Uri uri) {
        this.filterId = filterId;
        this.title = title;
        this.level = level;
        this.uri = uri;
    }


    public int getFilterId() {
        return filterId;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    /**
     * The unlock key is just the filter id, so filters sharing an id share an unlock key.
     */
    public int getUnlockKey() {
        return filterId;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Defaults to the title, so two filters with the same title give FilterTransformation the same
     * equality, hash and disk-cache key unless a subclass overrides this.
     */
    public String getCacheKey() {
        return title;
    }

    public abstract Bitmap apply(BitmapPool pool, Bitmap inBitmap);
    /**
     * Release Resource
     */
    public abstract void release();
}

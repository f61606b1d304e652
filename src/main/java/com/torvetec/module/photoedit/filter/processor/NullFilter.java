/*
 * Placeholder filter with id 0 and a null title; apply always returns null and release does
 * nothing.
 */
package com.torvetec.module.photoedit.filter.processor;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class NullFilter extends Filter {

    protected NullFilter() {
        super(0, null);
    }

    @Override
    public Bitmap apply(BitmapPool pool, Bitmap toTransform) {
        return null;
    }


    @Override
    public void release() {

    }
}

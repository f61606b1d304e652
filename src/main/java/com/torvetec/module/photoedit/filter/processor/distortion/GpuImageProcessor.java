/*
 * Adapts any GPUImage filter to the module's Filter type. apply renders the source bitmap through
 * the wrapped filter and returns the filtered bitmap, and release drops the held context.
 */
package com.torvetec.module.photoedit.filter.processor.distortion;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.torvetec.module.photoedit.filter.processor.Filter;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GpuImageProcessor extends Filter {

    private Context context;

    private GPUImageFilter filter;

    public GpuImageProcessor(Context context, int id, String name, GPUImageFilter filter) {
        super(id, name);
        this.context = context;
        this.filter = filter;
    }

    public GpuImageProcessor(Context context, int id, String name, GPUImageFilter filter, String filterUri, int vipLevel) {
        super(id, name, vipLevel);
        this.context = context;
        // The URI string is parsed here and stored through the base class; vipLevel also goes to
        // the base constructor.
        setUri(Uri.parse(filterUri));
        this.filter = filter;
    }

    @Override
    public Bitmap apply(BitmapPool bitmapPool, Bitmap source) {
        // A new GPUImage is built on every call. CENTER_INSIDE keeps the whole source inside the
        // output.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImage.setImage(source);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(source);
    }

    @Override
    public void release() {
        context = null;
    }
}

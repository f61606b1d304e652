/*
 * Base for filters that need an algorithm to take effect. It adds an enabled flag, which
 * subclasses clear with disable once processing cannot succeed, and a failure hook that by default
 * logs and returns null instead of the source bitmap.
 */
package com.torvetec.module.photoedit.filter.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.torvetec.module.framework.util.log.Logger;

/**
 * 需要经过算法才能有效果的滤镜基类
 */
public abstract class ImageFilter  extends  Filter {
    private boolean filterEnabled = true;

    public ImageFilter(int filterId, String title, int level, Uri uri) {
        super(filterId, title, level, uri);
    }

    /**
     * 滤镜处理失败回调
     * @param srcBitmap
     */
    protected Bitmap onProcessFailed(Bitmap srcBitmap) {
        Logger.d("Filter", "滤镜处理失败, 不返回原图 (返回null)");
        return null;
    }

    protected void disable() {
        filterEnabled = false;
    }

    public boolean isDisabled() {
        return !filterEnabled;
    }

    /**
     * Empty here, so messages that subclasses pass are dropped unless a subclass overrides it.
     */
    protected void showMessage(Context context, String format) {
    }
}

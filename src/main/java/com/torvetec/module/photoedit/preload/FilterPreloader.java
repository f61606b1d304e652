/*
 * Loads the filter categories through FilterModel at most once while a load is pending or has
 * succeeded.
 */
package com.torvetec.module.photoedit.preload;

import android.content.Context;

import com.torvetec.module.common.util.AppContextHolder;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.photoedit.filter.FilterModel;

import java.util.concurrent.atomic.AtomicBoolean;

/** 滤镜页数据预加载: 通过滤镜数据模型拉取滤镜分类, 由模型写入缓存 */
public class FilterPreloader {

    private static final FilterPreloader INSTANCE = new FilterPreloader();

    private final AtomicBoolean requested = new AtomicBoolean(false);

    public static FilterPreloader getInstance() {
        return INSTANCE;
    }

    public void preload() {
        Context context = AppContextHolder.instance.getContext();
        // compareAndSet lets only the first caller through, and a missing context returns before
        // the flag is touched, so a later call can still try.
        if (context == null || !requested.compareAndSet(false, true)) {
            return;
        }
        new FilterModel(context).loadModuleData()
                .subscribe(module -> Logger.d("FilterPreloader", "preloaded " + module.getModuleId()),
                        error -> {
                            // Clearing the flag on error lets the next preload call retry, while
                            // after success the flag stays set and later calls do nothing.
                            requested.set(false);
                            Logger.e("FilterPreloader", "preload failed: " + error);
                        });
    }
}

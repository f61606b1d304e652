package com.torvetec.module.photoedit.preload;

import java.util.concurrent.atomic.AtomicBoolean;

/** 滤镜页数据预加载；滤镜页本身尚未接入，这里只记下已请求过预加载 */
public class FilterPreloader {

    private static final FilterPreloader INSTANCE = new FilterPreloader();

    private final AtomicBoolean requested = new AtomicBoolean(false);

    public static FilterPreloader getInstance() {
        return INSTANCE;
    }

    public void preload() {
        requested.set(true);
    }
}

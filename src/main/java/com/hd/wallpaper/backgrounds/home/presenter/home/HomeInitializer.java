/*
 * Starts background preloading for the home screen: it logs, asks the home preload cache to
 * preload, then logs again and asks the filter preloader to preload, in that order.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.home.preload.PreloadCache;
import com.torvetec.module.photoedit.preload.FilterPreloader;

/** 应用各项初始工作 */
class HomeInitializer {

    public static void preloadPages(Context context) { // 预加载各页面的数据
        LogUtils.i("HomeInitializer", "预加载推选页数据");
        PreloadCache.getInstance().preloadHome();
        LogUtils.i("HomeInitializer", "预加载滤镜页数据");
        FilterPreloader.getInstance().preload();
    }
}

/*
 * Screen side of the wallpaper detail page, also a ToastView: show a list from an index, refresh
 * one item, toggle loading and report a finished action. The last two hooks default to doing
 * nothing.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.view;

import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.framework.base.view.ToastView;

import java.util.List;

public interface WallpaperDetailView extends ToastView {
    void showWallpapers(List<ContentInfoBean> data, int index);

    void refreshItem(int index);

    void showLoading();

    void hideLoading();

    void onActionFinished(boolean show, String entrance);

    default void showNoMoreData() {
    }

    default void onWallpaperDownloaded(int position) {
    }
}

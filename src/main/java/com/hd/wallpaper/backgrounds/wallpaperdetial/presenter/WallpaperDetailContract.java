package com.hd.wallpaper.backgrounds.wallpaperdetial.presenter;

import com.torvetec.module.framework.base.presenter.BasePresenter2;

/**
 * WallpaperDetailPresenter uses each from as an index into its wallpaper list, so from must lie
 * within that list's range or the list lookup throws.
 */
public interface WallpaperDetailContract extends BasePresenter2 {

    /**
     * Actions only reach the presenter through these calls; the shown implementation of this one
     * does nothing.
     */
    void onActionSelected(int from, int actionType);

    /**
     * 唤起壁纸详情 tag 页
     */
    void openTagCategory(int from, int position);

    /**
     * 切换到指定 mapId 的壁纸
     */
    void changeTag(int mapId);

    /**
     * 获取更多壁纸
     */
    void loadMoreWallpapers();

    /**
     * 用于在详情页进行下载和应用
     *
     * @param action 当 action 为 0 时仅进行下载
     */
    void downloadAndApply(int from, int action);

    /**
     * 保存到本地
     */
    void saveWallpaper(int from);

    /**
     * 分享至其他 app
     */
    void shareWallpaper(int from);

    /**
     * 点赞
     */
    void setLiked(int from, boolean like);

    /**
     * 设置为壁纸
     */
    void setAsWallpaper(int from);

    /**
     * 设为动态壁纸
     */
    void setAsLiveWallpaper(int from);

    /**
     * 设为锁屏
     */
    void setAsLockScreen(int from);

    /**
     * 同时设置
     */
    void setAsLockAndLive(int from);

    /**
     * 获取对应 tag id
     */
    int getTagId();
}

/*
 * Contract for a home tab presenter: first and next-page loading, refreshing, a stored position,
 * detaching the view and feed ads.
 */
package com.hd.wallpaper.backgrounds.home.presenter;

public interface HomePresenter {

    /**
     * 获取数据
     */
    void loadData();

    /**
     * 刷新
     */
    void refreshData();

    /**
     * 设置当前位置
     */
    void setPosition(int position);

    int getPosition();

    void release();

    void detachView();

    /**
     * 加载信息流广告
     */
    void loadAd();
}

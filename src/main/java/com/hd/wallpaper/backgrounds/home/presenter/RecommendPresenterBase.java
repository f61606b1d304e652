/*
 * Presenter contract for the recommend page: one load call and two integer counts.
 */
package com.hd.wallpaper.backgrounds.home.presenter;

import com.torvetec.module.framework.base.presenter.BasePresenter2;

public interface RecommendPresenterBase extends BasePresenter2 {
    void loadData();

    int getAutoJumpCount();

    int getModuleCount();
}

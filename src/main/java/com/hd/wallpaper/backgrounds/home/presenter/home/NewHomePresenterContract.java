package com.hd.wallpaper.backgrounds.home.presenter.home;

import com.torvetec.module.framework.base.presenter.BasePresenter2;

/**
 * What the home screen asks of its presenter.
 */
public interface NewHomePresenterContract extends BasePresenter2 {

    void initialize();

    void release();

    void onEntryClicked(int unlockType);

    void onMoreClicked();
}

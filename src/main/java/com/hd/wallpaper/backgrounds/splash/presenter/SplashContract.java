package com.hd.wallpaper.backgrounds.splash.presenter;

import com.torvetec.module.framework.base.presenter.BasePresenter2;

/**
 * What the splash screen asks of its presenter.
 */
public interface SplashContract extends BasePresenter2 {

    void onReject();

    void onAccept();

    /**
     * The cold-start interstitial is shown by the ad strategies on the home screen, so this goes
     * on to main.
     */
    void showAd();
}

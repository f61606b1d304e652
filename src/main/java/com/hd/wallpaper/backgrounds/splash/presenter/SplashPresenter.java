/*
 * Splash presenter over a SplashNavigator. Reject and accept do nothing, while showAd routes to
 * the new home screen through ServiceRouter and then finishes the splash activity, in that order.
 */
package com.hd.wallpaper.backgrounds.splash.presenter;

import com.hd.wallpaper.backgrounds.splash.SplashNavigator;
import com.torvetec.module.common.base.presenter.CommonPresenter;
import com.torvetec.module.common.router.ServiceRouter;

public class SplashPresenter extends CommonPresenter<SplashNavigator> implements SplashContract {

    public SplashPresenter(SplashNavigator navigator) {
        super(navigator);
    }

    @Override
    public void onReject() {

    }

    @Override
    public void onAccept() {

    }

    @Override
    public void showAd() {
        ServiceRouter.navigate("/main", "/newHomeActivity");

        this.view.finishActivity();
    }

}

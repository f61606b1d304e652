/*
 * Ad load and close callbacks, plus access to the host activity, which SplashActivity implements.
 */
package com.hd.wallpaper.backgrounds.splash;

import android.app.Activity;

import com.torvetec.module.framework.base.view.ToastView;

public interface SplashView2 extends ToastView {

    void onAdLoaded();

    void onAdClosed();

    Activity getActivity();
}

/*
 * Lets a presenter close the splash screen through finishActivity, alongside ToastView's toast
 * calls.
 */
package com.hd.wallpaper.backgrounds.splash;

import com.torvetec.module.framework.base.view.ToastView;

public interface SplashNavigator extends ToastView {
    void finishActivity();
}

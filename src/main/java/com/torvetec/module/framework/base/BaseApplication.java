package com.torvetec.module.framework.base;

import android.app.Application;
import android.content.Context;

/**
 * Application base that keeps the process's Application in a static field for code without a
 * context at hand.
 */
public class BaseApplication extends Application {
    public static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sApplication = this;
    }

    @Override
    public void onCreate() {
        sApplication = this;
        super.onCreate();
    }
}

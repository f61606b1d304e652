package com.torvetec.module.common.util;

import android.content.Context;

import com.torvetec.module.framework.base.BaseApplication;

/**
 * Holds the application context for code that has no context of its own. Without an init call
 * it hands out the application that BaseApplication keeps.
 */
public class AppContextHolder {

    public static final AppContextHolder instance = new AppContextHolder();

    private volatile Context context;

    private AppContextHolder() {
    }

    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    public Context getContext() {
        Context current = context;
        return current != null ? current : BaseApplication.getApplication();
    }
}

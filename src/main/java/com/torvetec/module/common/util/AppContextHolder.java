package com.torvetec.module.common.util;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. The application sets
 * it with init in onCreate; before that instance is null.
 */
public class AppContextHolder {

    public static volatile AppContextHolder instance;

    private final Context context;

    private AppContextHolder(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new AppContextHolder(context.getApplicationContext());
    }

    public Context getContext() {
        return context;
    }
}

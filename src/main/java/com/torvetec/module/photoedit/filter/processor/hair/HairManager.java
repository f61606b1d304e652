/*
 * Lazily builds one process-wide HairManager that holds a context.
 */
package com.torvetec.module.photoedit.filter.processor.hair;

import android.content.Context;

/**
 * 换发滤镜管理
 */
public class HairManager {
    private static volatile HairManager instance;
    private final Context context;

    private HairManager(Context context) {
        this.context = context;
    }

    public static HairManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HairManager.class) {
                if (instance == null) {
                    // The application context is stored, so the long-lived singleton never keeps
                    // the caller's activity alive, and later calls ignore their context argument.
                    instance = new HairManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}

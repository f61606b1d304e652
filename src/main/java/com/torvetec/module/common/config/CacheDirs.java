package com.torvetec.module.common.config;

import android.content.Context;

import com.torvetec.module.common.util.AppContextHolder;

import java.io.File;

/**
 * Folders of the app's files. rootDir is the app's external files folder (internal when there is
 * no external storage); TEMP_DIR and IMAGE_CACHE_DIR are names of folders below it;
 * WALLPAPER_DIR is the full path of the folder that downloaded wallpapers are stored in and
 * looked up from.
 */
public class CacheDirs {

    public static final String rootDir = findRootDir();

    public static final String TEMP_DIR = "temp";

    public static final String IMAGE_CACHE_DIR = "image";

    public static final String WALLPAPER_DIR = rootDir + File.separator + "wallpaper";

    private static String findRootDir() {
        AppContextHolder holder = AppContextHolder.instance;
        if (holder != null) {
            Context context = holder.getContext();
            File dir = context.getExternalFilesDir(null);
            return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
        }
        return System.getProperty("java.io.tmpdir");
    }
}

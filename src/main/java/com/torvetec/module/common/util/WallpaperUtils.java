package com.torvetec.module.common.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets an image as the home or lock screen wallpaper through WallpaperManager. The work runs on
 * the io scheduler; the result (true when set) arrives on the main thread. Before Android 7 there
 * is no lock screen wallpaper, and setLockScreen gives false.
 */
public class WallpaperUtils {

    public static Single<Boolean> setWallpaper(Context context, Uri uri) {
        return apply(context, uri, WallpaperManager.FLAG_SYSTEM);
    }

    public static Single<Boolean> setLockScreen(Context context, Uri uri) {
        return apply(context, uri, WallpaperManager.FLAG_LOCK);
    }

    private static Single<Boolean> apply(Context context, Uri uri, int which) {
        Context app = context.getApplicationContext();
        return Single.fromCallable(() -> {
            WallpaperManager manager = WallpaperManager.getInstance(app);
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return manager.setStream(in, null, true, which) != 0;
                }
                if (which == WallpaperManager.FLAG_LOCK) {
                    return false;
                }
                manager.setStream(in);
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

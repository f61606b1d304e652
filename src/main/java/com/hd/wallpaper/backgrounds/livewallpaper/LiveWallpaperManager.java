/*
 * Single shared instance. It saves a file URI to private preferences and then opens the system's
 * live wallpaper screen for this app's service, which reads the same key. isLiveWallpaperRunning
 * tells whether the active wallpaper comes from this package.
 */
package com.hd.wallpaper.backgrounds.livewallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 动态壁纸：记下要显示的文件，打开系统的动态壁纸设置页(Activity 时 requestCode 1)
 */
public class LiveWallpaperManager {
    /**
     * Package-private so LiveWallpaperService reads the same file and key.
     */
    static final String PREFS = "live_wallpaper";
    static final String KEY_URI = "uri";

    private static final LiveWallpaperManager INSTANCE = new LiveWallpaperManager();

    public static LiveWallpaperManager getInstance() {
        return INSTANCE;
    }

    public void setLiveWallpaper(Context context, Uri uri) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the service sees the new URI within this process.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_URI, uri.toString()).apply();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context.getPackageName(), LiveWallpaperService.class.getName()));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public boolean isLiveWallpaperRunning(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // Only the package is compared, so any wallpaper service from this app counts as running.
        return info != null && context.getPackageName().equals(info.getPackageName());
    }
}

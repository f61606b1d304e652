package com.hd.wallpaper.backgrounds.wallpaperdetial;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;

/**
 * 上次点赞8小时后上传未上传的点赞
 */
public class LikeUploadScheduler {
    public static final long DELAY = 8 * 60 * 60 * 1000L;

    private final Context context;

    public LikeUploadScheduler(Context context) {
        this.context = context;
    }

    public void schedule(long lastLikeTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, new Intent(context, Receiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC, lastLikeTime + DELAY + 1, operation);
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WallpaperFiles.clearWallpapers(context.getApplicationContext());
        }
    }
}

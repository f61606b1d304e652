/*
 * Turns the time of the latest like into a one-time alarm delay and hands the pending-likes upload
 * to the app's alarm manager, under the "LikeUpload" alarm and one fixed alarm id.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial;

import android.content.Context;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;

/**
 * Runs the pending-likes upload 8 hours after the last like; a later schedule replaces the
 * earlier one.
 */
public class LikeUploadScheduler {

    private static final long UPLOAD_DELAY = 8 * 60 * 60 * 1000L;
    private static final int ALARM_ID = 3200;

    private final Context context;

    public LikeUploadScheduler(Context context) {
        this.context = context;
    }

    public void schedule(long lastLikeTime) {
        // The delay counts from the like, not from now: a like made 2 hours ago gives 8h - 2h = 6
        // hours.
        long delay = lastLikeTime + UPLOAD_DELAY - System.currentTimeMillis();
        CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("LikeUpload");
        alarm.alarmOneTime(ALARM_ID, delay, true, alarmId -> WallpaperFiles.uploadPendingLikes(context));
    }
}

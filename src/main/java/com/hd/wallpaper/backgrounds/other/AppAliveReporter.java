/*
 * Reports how long the app has been alive since first install, at marks of 5, 10, 20 and 30
 * minutes. init builds a single instance, and the constructor reads the first-install time and at
 * once walks every stage. Stages already recorded in a private SharedPreferences store are
 * skipped. A stage whose threshold has passed is reported now; any other stage gets a one-time
 * alarm for the time left, and the alarm's callback reports it later. Each report sends an
 * analytics event and then marks the stage, so later launches skip it.
 */
package com.hd.wallpaper.backgrounds.other;

import android.content.Context;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.hd.wallpaper.backgrounds.toast.ModuleLogger;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;

import java.util.Calendar;

/**
 * 应用生存时间统计: 在安装后 5 分钟、10 分钟、20 分钟、30 分钟分别上报 “1”、“2”、“3”、“4”。
 */
public class AppAliveReporter {

    /**
     * 上传生存统计的分钟数, 分别为5分钟、10分钟、20分钟、30分钟
     */
    private static final int[] INTERVALS_MINUTES = {5, 10, 20, 30};
    /**
     * 各阶段对应的生存时间阈值, 单位:毫秒
     */
    private static final long[] THRESHOLDS = new long[INTERVALS_MINUTES.length];

    static {
        for (int i = 0; i < INTERVALS_MINUTES.length; i++) {
            // Converts minutes to milliseconds, e.g. 5 * 60 * 1000L = 300000.
            THRESHOLDS[i] = INTERVALS_MINUTES[i] * 60 * 1000L;
        }
    }

    private final Context context;
    private final AliveRecordStore uploadRecord;
    /**
     * 应用安装时间
     */
    private long installTime;

    /**
     * volatile lets the double-checked locking in init see a fully built instance.
     */
    private static volatile AppAliveReporter instance;

    public static void init(Context context) {
        if (instance == null) {
            synchronized (AppAliveReporter.class) {
                if (instance == null) {
                    // Reporting runs from the constructor, so only the first init call in a
                    // process checks stages or sets alarms.
                    instance = new AppAliveReporter(context);
                }
            }
        }
    }

    private AppAliveReporter(Context context) {
        // Keeps the application context so the long-lived singleton does not hold an Activity.
        this.context = context.getApplicationContext();
        this.uploadRecord = new AliveRecordStore(this.context);
        try {
            this.installTime = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            // If the package info can't be read, now counts as install time, so elapsed time
            // starts near zero and every stage not yet uploaded gets scheduled.
            this.installTime = System.currentTimeMillis();
        }
        reportAllStages();
    }

    /**
     * 遍历所有阶段，计算上传生存统计或者延迟上传生存统计
     */
    private void reportAllStages() {
        long aliveTime = elapsedSinceInstall();
        ModuleLogger.log("ApplicationAlive", "执行上传生存统计: 已生存时间: " + formatTime(aliveTime));
        int arrayLength = INTERVALS_MINUTES.length;
        for (int i = 0; i < arrayLength; i++) {
            int minute = INTERVALS_MINUTES[i];
            long thresholdMs = THRESHOLDS[i];
            if (uploadRecord.hasUploaded(minute)) {
                ModuleLogger.log("ApplicationAlive", "统计已上传: " + "阶段(分钟): " + minute);
            } else if (aliveTime >= thresholdMs) {
                reportStage(minute, false);
            } else {
                // Example: alive 7 minutes with nothing uploaded; stage 5 is reported now, and
                // stages 10, 20 and 30 get alarms in 180000, 780000 and 1380000 ms.
                scheduleStage(minute, thresholdMs - aliveTime);
            }
        }
    }

    /**
     * 计算当前已生存时间
     *
     * @return 单位:毫秒
     */
    private long elapsedSinceInstall() {
        return System.currentTimeMillis() - installTime;
    }

    /**
     * 上传生存统计
     */
    private void reportStage(int minute, boolean fromAlarm) {
        if (fromAlarm) {
            ModuleLogger.log("ApplicationAlive", "上传生存统计: " + "阶段(分钟): " + minute + " (由闹钟程序触发, 当前存活时间: " + formatTime(elapsedSinceInstall()) + ")");
        } else {
            ModuleLogger.log("ApplicationAlive", "上传生存统计: " + "阶段(分钟): " + minute);
        }
        // Maps the stage to the value sent: 5/10+1=1, 10/10+1=2, 20/10+1=3, 30/10+1=4, capped at
        // 4.
        AnalyticsReporter.report("user_activetime", Math.min(minute / 10 + 1, 4));
        // Marked only after the event is sent, keyed by the minute string, so a later launch skips
        // this stage.
        uploadRecord.markUploaded(minute);
    }

    /**
     * 定时上传生存统计任务, 延迟指定时间后上传
     *
     * @param minute  生存阶段(分钟)
     * @param delayMs 延迟时间(毫秒)
     */
    private void scheduleStage(int minute, long delayMs) {
        ModuleLogger.log("ApplicationAlive", "延迟上传生存统计: " + "阶段(分钟): " + minute + "" + formatTime(delayMs));
        String alarmKey = "Alive" + minute;
        // Gives alarm ids 3105, 3110, 3120 and 3130, one per stage.
        int alarmId = minute + 3100; // 闹钟ID, 每个阶段唯一
        CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm(alarmKey);
        // An alarm that is already pending is not set again, so repeated scheduling keeps the
        // first trigger time.
        if (!alarm.isAlarmActive(alarmId)) {
            alarm.alarmOneTime(alarmId, delayMs, true, triggeredId -> onAlarmTriggered(minute, triggeredId));
        }
    }

    /**
     * 定时上传生存统计任务触发回调
     *
     * @param minute 生存阶段(分钟)
     */
    private void onAlarmTriggered(int minute, int alarmId) {
        reportStage(minute, true);
    }

    /**
     * 记录各阶段生存统计是否已上传
     */
    public static class AliveRecordStore extends SharedPrefModel {
        private AliveRecordStore(Context context) {
            super(context, "AliveUploadRecord", Context.MODE_PRIVATE);
        }

        boolean hasUploaded(int minute) {
            // Stages with no stored key count as not uploaded.
            return getBoolean(String.valueOf(minute), false);
        }

        void markUploaded(int minute) {
            putBoolean(String.valueOf(minute), true);
        }
    }

    /**
     * util, 将毫秒数格式化为 分:秒
     */
    private static String formatTime(long millis) {
        // Reads the millisecond count as a calendar instant in the default time zone and prints
        // only minute-of-hour and second, unpadded; in a zone with a whole-hour offset, 125000 ms
        // prints "2:5".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new StringBuilder()
                .append(calendar.get(Calendar.MINUTE))
                .append(":")
                .append(calendar.get(Calendar.SECOND))
                .toString();
    }
}

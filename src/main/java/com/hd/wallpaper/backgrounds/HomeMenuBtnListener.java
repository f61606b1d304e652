/*
 * Watches system-dialog-close broadcasts and tells home-key and recent-apps presses apart by the
 * "reason" extra. A press within 500 ms of the previous one of the same kind only updates the
 * stored time. A home press outside that window reports analytics and passes the previous press
 * time to TimeTracker. The constructor stores the newest receiver in the static instance.
 */
package com.hd.wallpaper.backgrounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hd.wallpaper.backgrounds.toast.TimeTracker;
import com.torvetec.module.common.stats.AnalyticsReporter;

public class HomeMenuBtnListener extends BroadcastReceiver {

    private static HomeMenuBtnListener instance;

    /** 记录上一次点击主页按钮的时间 */
    private long lastHomeKeyTime;
    /** 记录上一次点击菜单按钮的时间 */
    private long lastRecentAppsTime;

    public HomeMenuBtnListener() {
        instance = this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        long currentTimeMillis = System.currentTimeMillis();

        if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            if (reason != null) {
                if ("homekey".equals(reason)) {
                    // 判断本次点击事件的发生时间，和上一次点击事件的发生时间是否不超过500ms，如果是，则表示双击事件。
                    if (Math.abs(currentTimeMillis - lastHomeKeyTime) <= 500) {

                        // 如果是双击事件，则只更新点击时间
                        lastHomeKeyTime = currentTimeMillis;
                        return;
                    }

                    AnalyticsReporter.reportHome();
                    // Receives the previous press time before it is overwritten, which is 0 on the
                    // first counted press.
                    TimeTracker.recordElapsed(lastHomeKeyTime);

                    // 记录本次点击时间
                    lastHomeKeyTime = currentTimeMillis;
                } else if ("recentapps".equals(reason)) {
                    // 判断本次点击事件的发生时间，和上一次点击事件的发生时间是否不超过500ms，如果是，则表示双击事件。
                    if (Math.abs(currentTimeMillis - lastRecentAppsTime) <= 500) {

                        // 如果是双击事件，则只更新点击时间
                        lastRecentAppsTime = currentTimeMillis;

                        return;
                    }

                    // 记录本次点击时间
                    lastRecentAppsTime = currentTimeMillis;
                }
            }
        }
    }
}

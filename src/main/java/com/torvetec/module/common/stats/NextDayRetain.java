/*
 * Sends a once-per-install next-day retention signal, either at startup on the day after install
 * or through a one-time alarm set on install day. Creating the singleton when the class loads runs
 * init, which builds a NextDayAlarm and calls scheduleNextDay straight away. The once-only state
 * lives in AppInfoManager. It is checked both before scheduling and again before reporting, so the
 * alarm path and a next-day startup together send at most once.
 */
package com.torvetec.module.common.stats;

import android.content.Context;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;
import com.torvetec.module.common.base.model.AppInfoManager;
import com.torvetec.module.common.buychannel.BuyChannelProxy;
import com.torvetec.module.common.util.AppContextHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 上报 next day retain 数据
 */
public class NextDayRetain {

    /**
     * Eager singleton. First use of the class triggers scheduling, so AppContextHolder.instance
     * must already be set unless the signal was sent before.
     */
    private static final NextDayRetain instance = new NextDayRetain();
    private NextDayAlarm alarm;

    private NextDayRetain() {
        init();
    }

    private void init() {
        alarm = new NextDayAlarm();
        alarm.scheduleNextDay();
    }

    public static NextDayRetain getInstance() {
        return instance;
    }

    /**
     * Logs the code and values when logging is on, then calls BuyChannelProxy.clearState; null
     * values log as an empty string.
     */
    private static void uploadData(Context context,
                                   String optCode, Map<String, Object> values) {
        if (LogUtils.isShowLog()) {
            LogUtils.i("BaseStatistics", "AFStatistic-uploadData: optCode=" +
                    optCode + "\t" + (values != null ? values.toString() : ""));

        }
        BuyChannelProxy.clearState();
    }

    static class NextDayAlarm implements CustomAlarm.OnAlarmListener {

        /**
         * Id that the one-time alarm is set with and that onAlarm matches against.
         */
        private static final int ALARM_ID = 58461;

        public void scheduleNextDay() {

            if (hasReported()) {
                return;
            }

            Context context = AppContextHolder.instance.getContext();
            long now = System.currentTimeMillis();
            long installTime = AppInfoManager.getInstance().getFirstInstallTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(installTime));
            // 获得安装当天
            int fistInstallDay = calendar.get(Calendar.DAY_OF_YEAR);
            int installYear = calendar.get(Calendar.YEAR);
            int installYearDays = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            // The difference uses DAY_OF_YEAR, plus the days of the install year after a change
            // into the following year. For example, install day 120 with today 121 gives 1.
            calendar.setTime(new Date(now));
            // 获得当前的时间
            int nextDay = calendar.get(Calendar.DAY_OF_YEAR) - fistInstallDay;
            if (calendar.get(Calendar.YEAR) == installYear + 1) {
                nextDay += installYearDays;
            }
            // 获得今天距离首次安装的时间的天数。
            if (nextDay < 0 || nextDay > 1) {
                // 只处理安装当天和安装第二天
                return;
            } else if (nextDay == 1) {
                reportNextDay();
            } else {
                // 安装当天，定时到第二天零点
                calendar.setTime(new Date(installTime));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date tomorrow = calendar.getTime(); // 明天
                long delay = tomorrow.getTime() - System.currentTimeMillis();
                CustomAlarm alarmManager = CustomAlarmManager.getInstance(context)
                        .getAlarm("com.torvetec.module.common");
                alarmManager.alarmOneTime(ALARM_ID, delay, true, this);
            }
        }

        @Override
        public void onAlarm(int i) {
            // Other alarm ids are ignored.
            if (ALARM_ID == i) {
                reportNextDay();
            }
        }

        private void reportNextDay() {
            // Checking the flag again here stops the alarm and a next-day startup from both
            // sending; the flag is set only after the upload call.
            if (hasReported()) {
                return;
            }
            Context context = AppContextHolder.instance.getContext();
            uploadData(context, "af_nextday_retain", null);
            markReported();
        }

        private boolean hasReported() {
            return AppInfoManager.getInstance().isAfOnlyNextDayRetain();
        }

        private void markReported() {
            AppInfoManager.getInstance().markAfOnlyNextDayRetain();
        }
    }
}

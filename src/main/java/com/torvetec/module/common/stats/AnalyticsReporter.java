/*
 * Builds named analytics events and hands each one to the upload method inherited from
 * BaseStatistics, with up to four string parameters set through EventBuilder. The fixed-name
 * methods each fill particular parameter slots and take their context from
 * AppContextHolder.instance. The generic report methods form a chain that pads missing numbers
 * with -1. reportWithContext then turns each negative number into an absent parameter, and the
 * string path does the same with each empty string. Usage time is summed in a static field until
 * reportUsageTime sends and clears it, and reportNextDayEnter keeps a once-only flag in
 * UploadPrefs.
 */
package com.torvetec.module.common.stats;

import android.content.Context;
import android.text.TextUtils;

import com.torvetec.module.common.base.model.AppInfoManager;
import com.torvetec.module.common.util.AppContextHolder;
import com.torvetec.module.framework.statistics.BaseStatistics;
import com.torvetec.module.framework.statistics.StatisticsEvent.EventBuilder;

import java.util.Calendar;
import java.util.Date;

public class AnalyticsReporter extends BaseStatistics {

    /**
     * 上报用户使用APP时长
     * 
     * @param duration 时长(毫秒)
     */
    public static void reportDuration(long duration) {
        // Milliseconds are truncated to whole seconds, and zero or negative input sends 0; for
        // example, 2500 ms sends "2".
        int time = 0;
        if (duration > 0) {
            time = (int) (duration / 1000);
        }
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "app_use_dur")
                .firstParam(String.valueOf(time)).build());
    }

    /**
     * Running total in milliseconds, shared by all callers; addUsageTime adds to it and
     * reportUsageTime reads and clears it.
     */
    private static long usageTime;

    /**
     * 累加用户使用APP时长, reportUsageTime 时一并上报
     */
    public static void addUsageTime(long duration) {
        usageTime += duration;
    }

    public static void reportUsageTime() {
        // The total goes through reportDuration, so it is sent in seconds. It is then set back to
        // zero so the next period starts empty.
        reportDuration(usageTime);
        usageTime = 0;
    }

    /**
     * 上报功能入口
     * 
     * @param position 入口位置
     */
    public static void reportMainFunc(int position) {
        // The position goes into the first parameter as a decimal string.
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "main_func_a000")
                .firstParam(String.valueOf(position)).build());
    }

    /**
     * Same conversion as reportDuration: milliseconds to whole seconds, and 0 for non-positive
     * input.
     */
    public static void reportLoadTime(long loadTime) {
        int time = 0;
        if (loadTime > 0) {
            time = (int) (loadTime / 1000);
        }
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "main_load_time")
                .firstParam(String.valueOf(time)).build());
    }

    public static void reportHome() {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "main_home_a000").build());
    }

    /**
     * 上报退出APP量
     */
    public static void reportExit() {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "main_exit_a000").build());
    }

    /**
     * 上报进入列表量
     * 
     * @param type 列表类型
     * @param position 列表位置
     */
    public static void reportWpList(int type, int position) {
        // Type fills the first parameter and position the second.
        upload(new EventBuilder( AppContextHolder.instance.getContext(), "wp_list_a000")
                .firstParam(String.valueOf(type)).secondParam(String.valueOf(position)).build());
    }

    public static void reportClassifyWp(int type) {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "classify_wp_a000").firstParam(String.valueOf(type)).build());
    }

    /**
     * 上报付费点
     * 
     * @param position 付费点位置
     */
    public static void reportVipWp(int position) {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "vip_wp_a000").firstParam(String.valueOf(position)).build());
    }

    public static void reportVipOld() {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "vip_old_a000").build());
    }

    /**
     * 上报进入主编辑页量
     * 
     * @param type 编辑类型
     */
    public static void reportEdit(String type) {
        // Unlike reportEditMainA, the type goes into the second parameter and the first stays
        // unset.
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "ed_a000").secondParam(type).build());
    }

    public static void reportEditMainF(String type) {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "ed_main_f000").secondParam(type).build());
    }

    public static void reportEditMainA(String type) {
        // The type goes into the first parameter here, not the second as in reportEdit and
        // reportEditMainF.
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "ed_main_a000").firstParam(type).build());
    }

    public static void reportEditFilter(String position) {
        // The position string is placed in the second parameter, as in the other edit screen
        // events that follow.
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "ed_filter_f000").secondParam(position).build());
    }

    public static void reportEditOld(String position) {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "ed_old_f000").secondParam(position).build());
    }

    public static void reportEditSticker(String position) {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "ed_sticker_f000").secondParam(position).build());
    }

    public static void reportEditSure(String position) {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "ed_sure_a000").secondParam(position).build());
    }

    public static void reportEditSave() {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "ed_main_save_a000").build());
    }

    public static void reportEditSaveF() {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "ed_save_f000").build());
    }

    public static void reportEditSaveResult(boolean result) {
        // true sends "1" and false sends "2" as the first parameter.
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "ed_save_a000").firstParam(result ? "1" : "2").build());
    }

    /**
     * 上报点击下载
     * 
     * @param type 类型
     * @param position 位置
     */
    public static void reportDownload(int type, int position) {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "wp_download_a000")
                .firstParam(String.valueOf(type)).secondParam(String.valueOf(position))
                .build());
    }

    public static void reportPay(int type, int position) {
        upload(new EventBuilder( AppContextHolder.instance.getContext(), "wp_pay_a000")
                .firstParam(String.valueOf(type)).secondParam(String.valueOf(position)).build());
    }

    public static void reportPaySuccess(int position) {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "wp_pay_suc").firstParam(String.valueOf(position)).build());
    }

    public static void reportUse(int type, int position, String id) {
        // Type and position fill the first two parameters, the third stays unset and id fills the
        // fourth.
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "wp_use_a000")
                .firstParam(String.valueOf(type)).secondParam(String.valueOf(position))
                .fourthParam(id).build());
    }

    public static void reportLwGuide() {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "lwguide_f000").build());
    }

    public static void reportLwGuideUse() {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "lwguide_use_a000").build());
    }

    public static void reportLwGuideBack() {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "lwguide_back_a000").build());
    }

    public static void reportLwGuideSuccess() {
        upload(new EventBuilder( AppContextHolder.instance.getContext(),
                "lwguide_suc").build());
    }

    public static void reportLwSwitch() {
        upload(new EventBuilder(AppContextHolder.instance.getContext(),
                "lw_switch").build());
    }

    /**
     * Sends "main_nextday_f000" once per install, only when the app is entered on the day after
     * install by day of year. A change into the following year adds the days of the install year
     * to the difference.
     */
    public static void reportNextDayEnter() {
        long now = System.currentTimeMillis();
        long installTime = AppInfoManager.getInstance().getFirstInstallTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(installTime));
        // 获得安装当天
        int fistInstallDay = calendar.get(Calendar.DAY_OF_YEAR);
        int installYear = calendar.get(Calendar.YEAR);
        // Length of the install year, 365 or 366, needed when today is already in the next year.
        int installYearDays = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        calendar.setTime(new Date(now));
        // 获得当前的时间
        int nextDay = calendar.get(Calendar.DAY_OF_YEAR) - fistInstallDay;
        if (calendar.get(Calendar.YEAR) == installYear + 1) {
            // For example, with install on day 365 of a 365-day year and today on day 1 of the
            // next year: 1 - 365 + 365 = 1.
            nextDay += installYearDays;
        }

        // 获得今天距离首次安装的时间的天数。
        if (nextDay == 1) {
            // 安装的第二天
            if (!UploadPrefs.getInstance().hasUploadedSecondDay()) {
                // The flag is set before sending, so a second call on the same day sends nothing.
                UploadPrefs.getInstance().markUploadedSecondDay();
                upload(new EventBuilder( AppContextHolder.instance.getContext(),
                        "main_nextday_f000").build());
            }
        }
    }

    public static void reportCutSave(){
        reportByName("cut_save_f000");
    }
    public static void reportCutSaveAction(){
        reportByName("cut_save_a000");
    }
    public static void report(String name) {
        // Same as reportByName: the event goes out with no parameters.
        reportByName(name);
    }
    public static void report(String name, int value) {
        // The value goes into the first parameter only if it is not negative.
        reportWithValue(name, value);
    }
    public static void report(String name, String value) {
        // value fills the first parameter unless it is empty; the other three are sent as absent.
        reportWithStrings(name, value, null, null, null);
    }

    /**
     * 上报数据(无参数)
     * 
     * @param name 事件名
     */
    public static void reportByName(String name) {
        // -1 marks "no value", so every parameter ends up absent.
        reportWithValue(name, -1);
    }
    
    /**
     * 上报数据(一位参数)
     * 
     * @param name 事件名
     * @param value 值
     */
    public static void reportWithValue(String name, int value) {
        reportWithTwoValues(name, value, -1);
    }
    
    /**
     * 上报数据(两位参数)
     * 
     * @param name 事件名
     * @param value 值
     * @param value2 值
     */
    public static void reportWithTwoValues(String name, int value, int value2) {
        reportWithThreeValues(name, value, value2, -1);
    }
    
    /**
     * 上报数据(三位参数)
     * 
     * @param name 事件名
     * @param value 值
     * @param value2 值
     * @param value3 值
     */
    public static void reportWithThreeValues(String name, int value, int value2,
            int value3) {
        reportWithFourValues(name, value, value2, value3, -1);
    }
    
    /**
     * 上报数据(四位参数)
     * 
     * @param name 事件名
     * @param value 值
     * @param value2 值
     * @param value3 值
     * @param value4 值
     */
    public static void reportWithFourValues(String name, int value, int value2,
            int value3, int value4) {
        // When AppContextHolder.instance is null, nothing is sent and no error is raised.
        if ( AppContextHolder.instance != null) {
            reportWithContext( AppContextHolder.instance.getContext(), name,
                    value, value2, value3, value4);
        }
    }
    
    /**
     * 上报数据(四位参数)
     * 
     * @param name 事件名
     * @param value 值
     * @param value2 值
     * @param value3 值
     * @param value4 值
     */
    public static void reportWithStrings(String name, String value,
            String value2, String value3, String value4) {
        // As in reportWithFourValues, a null AppContextHolder.instance drops the event without an
        // error.
        if ( AppContextHolder.instance != null) {
            reportStringsWithContext( AppContextHolder.instance.getContext(), name, value,
                    value2, value3, value4);
        }
    }
    
    /**
     * 上报数据(四位参数)，负数的值不上报
     * 
     * @param context 上下文
     * @param name 事件名
     */
    public static void reportWithContext(Context context, String name,
            int value1, int value2, int value3, int value4) {
        // Zero is kept as "0" and only negative values become absent, so values 3, -1, 0, -1 set
        // the first and third parameters to "3" and "0".
        if (context != null) { 
            upload(new EventBuilder(context, name).firstParam(
                    value1 < 0 ? null : String.valueOf(value1)).secondParam(
                    value2 < 0 ? null : String.valueOf(value2)).thirdParam(
                    value3 < 0 ? null : String.valueOf(value3)).fourthParam(
                    value4 < 0 ? null : String.valueOf(value4)).build());
        }
    }
    
    /**
     * 上报数据，空的值不上报
     * 
     * @param context 上下文
     * @param name 事件名
     */
    public static void reportStringsWithContext(Context context, String name,
            String value1, String value2, String value3, String value4) {
        // Null and empty strings both become null, so an empty value is never sent as a parameter.
        if (context != null) {
            upload(new EventBuilder(context, name).firstParam(
                    TextUtils.isEmpty(value1)? null : value1).secondParam(
                    TextUtils.isEmpty(value2)? null : value2).thirdParam(
                    TextUtils.isEmpty(value3)? null : value3).fourthParam(
                    TextUtils.isEmpty(value4) ? null : value4).build());
            
        }
    }
}

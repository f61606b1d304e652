package com.torvetec.module.common.stats;

import android.content.Context;
import android.text.TextUtils;

import com.torvetec.module.common.util.AppContextHolder;
import com.torvetec.module.framework.statistics.BaseEventStatistics;
import com.torvetec.module.framework.statistics.StatisticsEvent.EventBuilder;

/**
 * 事件上报工具类
 *
 */
public class EventReporter extends BaseEventStatistics {


    /**
     * 上报数据(一位参数)
     *
     * @param name  事件名
     * @param value 值
     */
    public static void reportWithValue(String name, int value) {
        // -1 fills the unused slots. reportWithContext turns any negative value into an omitted
        // parameter, so 0 is sent but a negative value never is.
        reportWithTwoValues(name, value, -1);
    }

    /**
     * 上报数据(两位参数)
     *
     * @param name   事件名
     * @param value  值
     * @param value2 值
     */
    public static void reportWithTwoValues(String name, int value, int value2) {
        reportWithThreeValues(name, value, value2, -1);
    }

    /**
     * 上报数据(三位参数)
     *
     * @param name   事件名
     * @param value  值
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
     * @param name   事件名
     * @param value  值
     * @param value2 值
     * @param value3 值
     * @param value4 值
     */
    public static void reportWithFourValues(String name, int value, int value2,
                                            int value3, int value4) {
        // Without an AppContextHolder instance the event is dropped with no error.
        if ( AppContextHolder.instance != null) {
            reportWithContext( AppContextHolder.instance.getContext(), name,
                    value, value2, value3, value4);
        }
    }

    /**
     * 上报数据(四位参数)
     *
     * @param name   事件名
     * @param value  值
     * @param value2 值
     * @param value3 值
     * @param value4 值
     */
    public static void reportWithStrings(String name, String value,
                                         String value2, String value3, String value4) {
        // Without an AppContextHolder instance the event is dropped with no error.
        if ( AppContextHolder.instance != null) {
            reportStringsWithContext( AppContextHolder.instance.getContext(), name, value,
                    value2, value3, value4);
        }
    }

    /**
     * 上报数据(四位参数)，负数的值不上报
     *
     * @param context 上下文
     * @param name    事件名
     */
    public static void reportWithContext(Context context, String name,
                                         int value1, int value2, int value3, int value4) {
        // A null context drops the event. Events go through BaseEventStatistics.upload, not the
        // BaseStatistics path that AnalyticsReporter uses.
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
     * @param name    事件名
     */
    public static void reportStringsWithContext(Context context, String name,
                                                String value1, String value2, String value3, String value4) {
        if (context != null) {
            // Empty strings count as absent, so "" and null produce the same event.
            upload(new EventBuilder(context, name).firstParam(
                    TextUtils.isEmpty(value1) ? null : value1).secondParam(
                    TextUtils.isEmpty(value2) ? null : value2).thirdParam(
                    TextUtils.isEmpty(value3) ? null : value3).fourthParam(
                    TextUtils.isEmpty(value4) ? null : value4).build());

        }
    }
}

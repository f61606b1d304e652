package com.torvetec.module.framework.statistics;

import com.torvetec.module.framework.base.BaseApplication;

/**
 * Base of the event reporters: report sends a built event, or an operation code with a value.
 */
public class BaseEventStatistics extends BaseStatistics {

    public static void report(StatisticsEvent event) {
        upload(event);
    }

    public static void report(String optionCode, int value) {
        upload(new StatisticsEvent.EventBuilder(BaseApplication.getApplication(), optionCode)
                .firstParam(String.valueOf(value)).build());
    }
}

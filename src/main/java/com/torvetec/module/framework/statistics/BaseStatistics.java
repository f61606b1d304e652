package com.torvetec.module.framework.statistics;

/**
 * Base of the app's statistics helpers: upload hands an event to StatisticsManager.
 */
public class BaseStatistics {

    public static void upload(StatisticsEvent event) {
        if (event != null) {
            StatisticsManager.upload(event);
        }
    }
}

package com.torvetec.module.common.download.util;

import com.cs.bd.commerce.util.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs how long each download run took.
 */
public class DownloadTracker {
    private static final DownloadTracker INSTANCE = new DownloadTracker();
    private final Map<Long, Long> startTimes = new ConcurrentHashMap<>();

    public static DownloadTracker getInstance() {
        return INSTANCE;
    }

    public void begin(long id) {
        startTimes.put(id, System.currentTimeMillis());
    }

    /**
     * Later calls for the same run find no start time and do nothing.
     */
    public void end(long id) {
        Long start = startTimes.remove(id);
        if (start != null) {
            LogUtils.d("dydownload", "download " + id + " ran " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}

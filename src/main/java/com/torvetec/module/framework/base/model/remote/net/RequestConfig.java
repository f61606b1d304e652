/*
 * Holds the three HTTP client timeouts, each fixed at 15,000 ms (15 s), since no setter or
 * constructor changes them.
 */
package com.torvetec.module.framework.base.model.remote.net;

/**
 * Timeouts of the HTTP client, in milliseconds.
 */
public class RequestConfig {
    private long connectTimeout = 15_000;
    private long writeTimeout = 15_000;
    private long readTimeout = 15_000;

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }
}

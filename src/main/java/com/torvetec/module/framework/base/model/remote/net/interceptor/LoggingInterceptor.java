/*
 * Logs one line before each call and one after it. The time is wall-clock milliseconds around
 * chain.proceed, so it covers the rest of the chain after this interceptor.
 */
package com.torvetec.module.framework.base.model.remote.net.interceptor;

import com.torvetec.module.framework.util.log.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request line and the response code with its time.
 */
public class LoggingInterceptor implements Interceptor {
    private final String tag;

    public LoggingInterceptor(String tag) {
        // A null or empty tag becomes "HttpLog".
        this.tag = tag == null || tag.isEmpty() ? "HttpLog" : tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Logger.log(tag, "--> " + request.method() + " " + request.url());
        // If proceed throws, the exception passes through and no response line is logged.
        Response response = chain.proceed(request);
        Logger.log(tag, "<-- " + response.code() + " " + request.url() + " ("
                + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}

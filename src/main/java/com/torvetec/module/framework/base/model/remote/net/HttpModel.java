package com.torvetec.module.framework.base.model.remote.net;

import android.content.Context;

import io.reactivex.Observable;

/**
 * Remote source of a model: builds a request from a builder and runs it.
 */
public class HttpModel {
    protected Context context;

    public HttpModel(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    protected <T> Observable<T> request(BaseHttpRequestBuilder builder) {
        return (Observable<T>) builder.build().execute();
    }
}

package com.torvetec.module.framework.base.model.remote.net;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

import io.reactivex.Observable;

/**
 * A request made from a builder. postBody is the text sent as the body: the builder's bodyString,
 * else its body as JSON, else null (then parameters go as a form).
 */
public abstract class BaseHttpRequest<T> {
    protected String host;
    protected String path;
    protected BaseHttpRequestBuilder.METHOD method;
    protected Map<String, Object> params;
    protected Map<String, String> headers;
    protected Object originalBody;
    protected String postBody;
    protected Class<?> responseType;

    public BaseHttpRequest(BaseHttpRequestBuilder builder) {
        host = builder.host;
        path = builder.path;
        method = builder.method;
        params = builder.params;
        headers = builder.headers;
        originalBody = builder.body;
        postBody = builder.bodyString;
        if (TextUtils.isEmpty(postBody) && originalBody != null) {
            postBody = new Gson().toJson(originalBody);
        }
        responseType = builder.responseType;
    }

    public abstract Observable<T> execute();
}

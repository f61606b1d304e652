/*
 * Accumulates a request's parts through chained setters, each of which returns the builder, for a
 * subclass's build() to turn into a BaseHttpRequest. params and headers start empty, while body
 * stays null until the first addParam under a method that carries a body.
 */
package com.torvetec.module.framework.base.model.remote.net;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Collects host, path, method, query parameters, headers and body of a request. addParam puts a
 * value in the query for GET and HEAD and in the body otherwise; bodyString, when set, is sent
 * as it is.
 */
public abstract class BaseHttpRequestBuilder {
    public enum METHOD {
        GET, HEAD, POST, PUT, DELETE
    }

    protected String host;
    protected String path;
    protected METHOD method;
    protected Map<String, Object> params = new HashMap<>();
    protected Map<String, String> headers = new HashMap<>();
    protected Map<String, Object> parts;
    protected Map<String, Object> body;
    protected String bodyString;
    /**
     * Result type used when setResponseType is never called.
     */
    protected Class<?> responseType = ResponseBody.class;

    public abstract BaseHttpRequest build();

    public BaseHttpRequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public BaseHttpRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseHttpRequestBuilder setMethod(METHOD method) {
        this.method = method;
        return this;
    }

    public BaseHttpRequestBuilder addQueryParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * The method is read at call time, so setMethod must come before addParam. If no method is
     * set, the value goes to the query: addParam followed by setMethod(POST) leaves it as a query
     * parameter.
     */
    public BaseHttpRequestBuilder addParam(String key, Object value) {
        if (method == null || method == METHOD.GET || method == METHOD.HEAD) {
            return addQueryParam(key, value);
        }
        if (body == null) {
            // Created lazily, so a request with no body parameters keeps body null, and
            // BaseHttpRequest then sends no JSON body.
            body = new HashMap<>();
        }
        body.put(key, value);
        return this;
    }

    public BaseHttpRequestBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public BaseHttpRequestBuilder setResponseType(Class<?> responseType) {
        this.responseType = responseType;
        return this;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public METHOD getMethod() {
        return method;
    }

    /**
     * These getters return the live maps, so changes made through them alter the builder.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParts() {
        return parts;
    }

    public Map<String, Object> getBody() {
        return body;
    }
}

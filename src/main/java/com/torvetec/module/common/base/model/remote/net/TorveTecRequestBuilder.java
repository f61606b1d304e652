/*
 * Extends the framework request builder with this app's common parameters, signature header and
 * body encryption, then wraps itself in a RequestObservable. buildRequest first adds the
 * client-specific device data, then fixed headers, then signs method, path, query string and
 * serialized body, and only then encrypts the body. Because of that order, the signature covers
 * the plain JSON rather than the ciphertext. The client type must be set before buildRequest is
 * called. It selects the parameter format, the digest used by RequestSigner, whether the body is
 * encrypted, and whether RequestObservable decrypts the response.
 */
package com.torvetec.module.common.base.model.remote.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.common.base.model.remote.net.security.RequestSigner;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequest;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.util.log.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 格式化请求数据
 */
public class TorveTecRequestBuilder<T> extends BaseHttpRequestBuilder {

    public final static int CLIENT_SQ_DESKTOP = 1;
    public final static int CLIENT_SQUWHATS = 2;

    /**
     * Defaults to desktop. A value other than the two constants gets no device data and the MD5
     * digest, yet its body is still encrypted, since encryption only excludes the desktop type.
     */
    private int clientType = CLIENT_SQ_DESKTOP;

    private final Context appContext;

    private final String signKey = "YOUR_SIGN_KEY";

    public TorveTecRequestBuilder(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public BaseHttpRequest build() {
        return buildRequest();
    }

    /**
     * For CLIENT_SQUWHATS the context must be non-null, because getPackageName is called on it
     * directly. For desktop, a null context only makes phead null.
     */
    public RequestObservable<T> buildRequest() {

        // 处理公共参数和请求头
        if (clientType == CLIENT_SQ_DESKTOP) {
            addQueryParam("phead", DeviceParams.buildPhead(appContext));
        } else  if (clientType == CLIENT_SQUWHATS) {
            addParam("device", DeviceParams.buildDeviceParams(appContext)).addHeader("X-Source", appContext.getPackageName());
        }
        addHeader("Content-Type", "application/json").addHeader("Accept-Encoding", "gzip");

        // 生成签名
        if (this.method == METHOD.GET) {
            // GET signs no body; the query text comes from buildQueryString, so any parameter
            // added above that lands in params is part of it.
            String signature = RequestSigner.signGet(clientType, signKey, path, buildQueryString());
            addHeader("X-Signature", signature);
        } else if (this.method == METHOD.POST) {
            // The body is serialized with pretty printing, so its line breaks and indentation are
            // part of the signed text. POST trims it, while PUT and DELETE sign it untrimmed. The
            // server must rebuild exactly the same text.
            String signature = RequestSigner.signPost(clientType, signKey, path, buildQueryString(), body != null ? new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues().create().toJson(body).trim() : "");
            addHeader("X-Signature", signature);
        } else if (this.method == METHOD.PUT) {
            String signature = RequestSigner.signPut(clientType, signKey, path, buildQueryString(), body != null ? new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues().create().toJson(body) : "");
            addHeader("X-Signature", signature);
        } else if (this.method == METHOD.DELETE) {
            String signature = RequestSigner.signDelete(clientType, signKey, path, buildQueryString(), body != null ? new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues().create().toJson(body) : "");
            addHeader("X-Signature", signature);
        }

        // 加密body
        if (TextUtils.isEmpty(bodyString) && body != null && clientType != CLIENT_SQ_DESKTOP) {
            try {
                bodyString = CipherUtils.encrypt(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues().create().toJson(body).trim(), "YOUR_CIPHER_KEY");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        }

        // The full request dump, including headers such as X-Signature, is built only when debug
        // logging is on.
        if (Logger.isDebug()) {
            StringBuilder logBuilder = new StringBuilder("Creat TorveTec http request:");
            logBuilder.append("\nmethod = " + getMethod());
            logBuilder.append("\nhost = " + getHost());
            logBuilder.append("\npath = " + getPath());
            if (getParams() != null) {
                Map<String, Object> allParams = getParams();
                logBuilder.append("\n--------------------- param start ---------------------");
                for (String key : allParams.keySet()) {
                    logBuilder.append("\n" + key + " = " + allParams.get(key));
                }
                logBuilder.append("\n---------------------- param end ----------------------");
            }
            if (getHeaders() != null) {
                Map<String, String> headers = getHeaders();
                logBuilder.append("\n--------------------- header start ---------------------");
                for (String key : headers.keySet()) {
                    logBuilder.append("\n" + key + " = " + headers.get(key));
                }
                logBuilder.append("\n---------------------- header end ----------------------");
            }
            if (getParts() != null) {
                Map<String, ?> parts = getParts();
                for (String key : parts.keySet()) {
                    logBuilder.append("\npart = " + parts.get(key));
                }
            }
            logBuilder.append("\nrequestBody = " + getBody());
            Logger.log("TorveTecHttp", logBuilder.toString());
        }

        return new RequestObservable<T>(this);
    }

    /**
     * Must be called before buildRequest. Changing the type afterwards leaves the parameters and
     * signature already added for the old type.
     */
    public TorveTecRequestBuilder setClientType(int clientType) {
        this.clientType = clientType;
        return this;
    }

    public int getClientType() {
        return this.clientType;
    }

    /**
     * Joins params in map iteration order as key=value pairs with &, without URL encoding, and
     * uses each value's toString; a null value appears as "null". For example, params {a=1, b=x}
     * iterated in that order give "a=1&b=x", while null or empty params give an empty string.
     */
    private String buildQueryString() {
        StringBuffer param_builder = new StringBuffer();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (param_builder.length() == 0) {
                    param_builder.append(key + "=" + value);
                } else {
                    param_builder.append("&" + key + "=" + value);
                }
            }
        }
        Logger.log("TorveTecHttp", "queryString=" + param_builder);
        return param_builder.toString();
    }
}

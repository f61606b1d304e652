/*
 * Turns the request settings held by the base class into an RxJava pipeline over HttpApi. execute
 * first runs a check that emits no items and only completes or fails. It then concatenates the
 * deferred call from buildCall, so a missing host, path or method stops the chain before any
 * network call. Work runs on the IO scheduler and results arrive on the Android main thread.
 * Unless the requested type is ResponseBody, the body text is parsed by Gson into that type.
 */
package com.torvetec.module.framework.base.model.remote.net.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequest;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Desc:基于Retrofit的网络请求
 */
public class RetrofitRequest<T> extends BaseHttpRequest<T> {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public RetrofitRequest(BaseHttpRequestBuilder builder) {
        super(builder);
    }

    protected Observable<ResponseBody> buildCall() {
        // Fetches or creates the cached Retrofit for host on each call, then builds a new HttpApi
        // proxy every time.
        HttpApi api = RetrofitManager.get(host).create(HttpApi.class);
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .serializeSpecialFloatingPointValues()
                .create();
        // This pretty-printing Gson is used only for these log lines, not for the request.
        Logger.log("RetrofitHttp", "OriginalBody=" + gson.toJson(originalBody));
        Logger.log("RetrofitHttp", "PostBody" + postBody);
        Observable<ResponseBody> response = null;
        if(method==null){
            response=api.get(path,params,headers);
        }else {
            switch (method)  {
                case GET:
                    response = api.get(path, params, headers);
                    break;
                case HEAD:
                    // HEAD replies have no body, so each success is replaced by a zero-byte
                    // ResponseBody to fit the common return type.
                    response = api.head(path, params, headers).map(r -> ResponseBody.create(null, new byte[0]));
                    break;
                case POST:
                    // An empty or null postBody sends params as form fields. Otherwise postBody is
                    // sent as it stands with Content-Type application/json; charset=UTF-8, for
                    // example a postBody of {"a":1}.
                    if (TextUtils.isEmpty(postBody)) {
                        response = api.postForm(path, params, headers);
                    } else {
                        response = api.post(path, RequestBody.create(JSON_MEDIA_TYPE, postBody), headers);
                    }
                    break;
                case PUT:
                    // The same params map fills both the query string and the form body.
                    response = api.put(path, params, params, headers);
                    break;
                case DELETE:
                    response = api.delete(path, params, params, headers);
                    break;
            }
        }
        return response;
    }

    /**
     * 执行Observable
     */
    @Override
    public Observable<T> execute() {
        Observable checkObservable = Observable.create(emitter -> checkParams(emitter)).observeOn(Schedulers.io());
        Observable mapObservable;
        if (responseType == ResponseBody.class) {
            // The raw body is passed on unread, so the subscriber must consume and close it.
            mapObservable = Observable.defer(this::buildCall);
        } else {
            mapObservable = Observable.defer(this::buildCall).flatMap(response -> parseBody(response));
        }
        // concat subscribes to mapObservable only after checkObservable completes. An error from
        // checkParams therefore ends the stream before buildCall runs.
        Observable result = Observable.concat(checkObservable, mapObservable).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return result;
    }

    /**
     * 检查必传参数
     */
    private void checkParams(ObservableEmitter emitter) throws Exception {
        if (TextUtils.isEmpty(host)) {
            emitter.onError(new Throwable("errorCode=-1 errorMsg='host_empty'"));
        } else if (TextUtils.isEmpty(path)) {
            emitter.onError(new Throwable("errorCode=-2 errorMsg='path_empty'"));
        } else if (method == null) {
            emitter.onError(new Throwable("errorCode=-3 errorMsg='method_empty'"));
        } else {
            emitter.onComplete();
        }
    }

    /**
     * 转换为Bean对象
     */
    private ObservableSource parseBody(ResponseBody response) throws Exception {

        Gson gson = new Gson();
        // string() reads the whole body into memory. Malformed JSON makes fromJson throw, and
        // flatMap delivers that throw as onError.
        String jsonString = response.string();
        Object object = gson.fromJson(jsonString, responseType);
        return Observable.just(object);
    }


}

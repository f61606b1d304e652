/*
 * Turns a configured request into an RxJava Observable that checks host, path and method, performs
 * the call through the inherited buildCall, and maps the response body to the requested type. Work
 * runs on the io scheduler and results are delivered on the Android main thread. For
 * CLIENT_SQUWHATS builders the body text is decrypted with CipherUtils before it is emitted or
 * parsed with Gson; for other client types it is used as received.
 */
package com.torvetec.module.common.base.model.remote.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.framework.base.model.remote.net.retrofit.RetrofitRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

/**
 * 请求组装成Observable
 */
public class RequestObservable<T> extends RetrofitRequest<T> {

    /**
     * Set once in the constructor from the builder's client type, and stays false when the builder
     * is null.
     */
    private boolean encryptEnabled = false;

    public RequestObservable(TorveTecRequestBuilder<T> requestBuilder) {
        super(requestBuilder);

        if (requestBuilder != null) {
            encryptEnabled = requestBuilder.getClientType() == TorveTecRequestBuilder.CLIENT_SQUWHATS;
        }
    }

    @Override
    public Observable<T> execute() {
        // The seed value 0 is ignored; it only starts the chain, so validation and the network
        // call run anew on each subscription, on an io thread.
        return Observable.just(0)
                .subscribeOn(Schedulers.io())
                .flatMap(this::validateRequest)
                .flatMap(this::parseBody)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource<ResponseBody> validateRequest(Integer integer) throws Exception {
        // A thrown exception reaches subscribers as onError, so a missing host, path or method
        // shows up as codes -1, -2 or -3 before any network call is made.
        if (TextUtils.isEmpty(host)) throw new Exception("errorCode=-1 errorMsg='host_empty'");
        if (TextUtils.isEmpty(path)) throw new Exception("errorCode=-2 errorMsg='path_empty'");
        if (method == null) throw new Exception("errorCode=-3 errorMsg='method_empty'");
        return buildCall();
    }

    private ObservableSource parseBody(ResponseBody responseBody) throws Exception {
        if (!encryptEnabled) {
            if (responseType == ResponseBody.class) {
                return Observable.just(responseBody);
            }
            // ResponseBody.string() reads the whole body into memory and consumes it, so it is
            // read only once here.
            return Observable.just(new Gson().fromJson(responseBody.string(), responseType));
        }

        if (responseType == ResponseBody.class) {
            // With decryption on and ResponseBody requested, the emitted item is the decrypted
            // String rather than a ResponseBody.
            return Observable.just(CipherUtils.decrypt(responseBody.string(), "YOUR_CIPHER_KEY"));
        }

        String plainText = CipherUtils.decrypt(responseBody.string(), "YOUR_CIPHER_KEY");
        return Observable.just(new Gson().fromJson(plainText, responseType));
    }
}

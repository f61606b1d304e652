// Stand-in for the maker's utility SDK (retrofit helpers): a plain success/failure callback and
// its adapter to Retrofit's Callback.
package com.cs.bd.commerce.util.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitProxy {

    public interface HttpCallback<T> {
        void onSuccess(T body);

        void onFailure(Throwable t);
    }

    public static class RetrofitCallback<T> implements Callback<T> {
        private final HttpCallback<T> callback;

        public RetrofitCallback(HttpCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (callback == null) {
                return;
            }
            if (response.isSuccessful()) {
                callback.onSuccess(response.body());
            } else {
                callback.onFailure(new java.io.IOException("HTTP " + response.code()));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (callback != null) {
                callback.onFailure(t);
            }
        }
    }
}

// Stand-in for the maker's utility SDK (retrofit helpers): one shared OkHttpClient per process.
package com.cs.bd.commerce.util.retrofit;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ClientProvider {
    private static ClientProvider sInstance;
    private final OkHttpClient client;

    private ClientProvider() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized ClientProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ClientProvider();
        }
        return sInstance;
    }

    public OkHttpClient get() {
        return client;
    }
}

// Stand-in for the maker's utility SDK (retrofit helpers): runs a request now and, while retries
// are left, again when the network comes back.
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;

import com.cs.bd.commerce.util.observer.NetStateObserver;

import java.util.HashMap;
import java.util.Map;

public class RetryAfterNetOkCtrl {
    private static RetryAfterNetOkCtrl sInstance;
    private final Context context;
    private final Map<String, Integer> retriesLeft = new HashMap<>();

    private RetryAfterNetOkCtrl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RetryAfterNetOkCtrl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RetryAfterNetOkCtrl(context);
        }
        return sInstance;
    }

    public synchronized boolean isRetry(String requestKey) {
        Integer left = retriesLeft.get(requestKey);
        return left != null && left > 0;
    }

    public void call(String requestKey, int maxRetry, Runnable runnable) {
        synchronized (this) {
            retriesLeft.put(requestKey, maxRetry);
        }
        NetStateObserver.getInstance(context).registerListener(new NetStateObserver.OnNetStateChangeListener() {
            @Override
            public void onNetStateChanged(boolean connected) {
                if (!connected) {
                    return;
                }
                synchronized (RetryAfterNetOkCtrl.this) {
                    Integer left = retriesLeft.get(requestKey);
                    if (left == null || left <= 0) {
                        NetStateObserver.getInstance(context).unregisterListener(this);
                        return;
                    }
                    retriesLeft.put(requestKey, left - 1);
                }
                runnable.run();
            }

            @Override
            public void onWifiStateChanged(boolean connected) {
            }
        });
        runnable.run();
    }

    public synchronized void cancel(String requestKey) {
        retriesLeft.remove(requestKey);
    }
}

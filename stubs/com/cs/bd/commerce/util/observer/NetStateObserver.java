// Stand-in for the maker's commerce utilities: tells listeners of connectivity changes from the
// system's connectivity broadcast.
package com.cs.bd.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cs.bd.commerce.util.NetUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetStateObserver extends BroadcastReceiver {
    private static NetStateObserver sInstance;

    public interface OnNetStateChangeListener {
        void onNetStateChanged(boolean networkAvailable);

        void onWifiStateChanged(boolean connected);
    }

    private final Context context;
    private final List<OnNetStateChangeListener> listeners = new CopyOnWriteArrayList<>();

    private NetStateObserver(Context context) {
        this.context = context.getApplicationContext();
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized NetStateObserver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetStateObserver(context);
        }
        return sInstance;
    }

    public void registerListener(OnNetStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(OnNetStateChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetUtil.isNetWorkAvailable(context);
        boolean wifi = NetUtil.isWifiEnable(context);
        for (OnNetStateChangeListener listener : listeners) {
            listener.onNetStateChanged(available);
            listener.onWifiStateChanged(wifi);
        }
    }
}

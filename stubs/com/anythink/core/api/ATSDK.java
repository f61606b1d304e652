// Stand-in for the TopOn (AnyThink) SDK entry class: init and start succeed; no network is contacted.
package com.anythink.core.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class ATSDK {
    private ATSDK() {
    }

    public static boolean isCnSDK() {
        return false;
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    /**
     * The app id and key are ignored here, while TopOn initialises with them.
     */
    public static void init(Context context, String appId, String appKey) {
    }

    public static void start() {
    }

    public static void integrationChecking(Context context) {
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.deviceInfo(Build.MODEL));
    }
}

// Stand-in for the maker's HTTP base library: device facts for request payloads.
package com.base.http.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.NetUtil;
import com.torvetec.module.common.util.DeviceUtils;

public class DeviceInfo {

    public static int getVersionNumber(Context context) {
        return AppUtils.getAppVersionCode(context);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetType(Context context) {
        if (NetUtil.isWifiEnable(context)) {
            return "wifi";
        }
        return NetUtil.isNetWorkAvailable(context) ? "mobile" : "none";
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage(Context context) {
        return DeviceUtils.getLanguage(context);
    }

    public static String getCountry(Context context) {
        return DeviceUtils.getCountry(context);
    }
}

/*
 * Reads package and process facts about the running app through PackageManager and
 * ActivityManager, turning failures into a fallback value instead of an exception. The version and
 * install-time getters share getPackageInfo, which maps a missing package to null; each caller
 * then returns its own default.
 */
package com.cs.bd.commerce.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

public class AppUtils {

    /**
     * Flags 0 asks for no extra fields; only the name-not-found case is caught.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionCode : 0;
    }

    public static String getAppVersionName(Context context) {
        return getAppVersionName(context, context.getPackageName());
    }

    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // Also null when the package is installed but declares no version name.
        return info != null ? info.versionName : null;
    }

    /**
     * Null when this process is not among the running app processes.
     */
    public static String getCurrProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list from getRunningAppProcesses is handled the same as a missing service.
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matching by pid rather than uid picks this exact process when the app runs
                // several.
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * The first install time of this app, or defaultTime when the package info cannot be read.
     */
    public static long getMyAppInstallTime(Context context, long defaultTime) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.firstInstallTime : defaultTime;
    }
}

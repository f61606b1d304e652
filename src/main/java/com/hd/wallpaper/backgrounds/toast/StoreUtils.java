/*
 * Opens app-store and web pages through ACTION_VIEW intents, checks whether packages are installed
 * and reads version codes. Store intents are pinned to the Play Store package. When the saved
 * version prefs mark an upgrade with a replacement URL, openInStore swaps that URL in, or goes to
 * the browser if Play is missing. The two openStoreOrBrowser variants try the store first and fall
 * back to the browser with a second URL.
 */
package com.hd.wallpaper.backgrounds.toast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.hd.wallpaper.backgrounds.version.VersionPrefs;

public class StoreUtils {

    /**
     * 判断包名是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean result = false;
        // A null context or package name gives false without a lookup; any exception from the
        // lookup, such as an unknown package, also gives false.
        if (context != null && packageName != null) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 1024);
                result = true;
            } catch (Exception e) {
                return false;
            }
        }
        return result;
    }

    /**
     * 是否安装了谷歌商店
     */
    public static boolean isGooglePlayInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    public static boolean openInStore(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            String force = url;
            try {
                // If this block throws, url becomes force, which still holds the original url
                // unless the replacement had already been read.
                VersionPrefs prefs = new VersionPrefs(context);
                if (prefs.isUpgrade()) {
                    force = prefs.getForceUpgradeReplaceUrl();
                    if (!TextUtils.isEmpty(force)) {
                        if (!isGooglePlayInstalled(context)) {
                            return openInBrowser(context, force);
                        } else {
                            url = force;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                url = force;
            }
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setPackage limits resolution to the Play Store app, so without it installed
        // startActivity throws and the method returns false.
        intent.setPackage("com.android.vending");
        // 判断是否是activity
        if (context instanceof Activity) {
            // From an Activity, NO_HISTORY keeps the store page off the back stack; any other
            // context must add NEW_TASK, which Android requires when an activity is started from
            // outside an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the same intent as openInStore but uses the url exactly as given, with no upgrade
     * substitution.
     */
    public static boolean openInStoreActivity(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.android.vending");
        // 判断是否是activity
        if (context instanceof Activity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * No package is set, so any app that handles the URI may open it; NEW_TASK is always added so
     * non-Activity contexts work.
     */
    public static boolean openInBrowser(Context context, String url) {
        if (url == null) {
            return false;
        }
        final Uri uri = Uri.parse(url);

        if (uri != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 在市场，或者浏览器打开
     */
    public static boolean openStoreOrBrowser(Context context, String marketUrl, String browserUrl) {
        boolean flag = openInStoreActivity(context, marketUrl);
        if (!flag) {
            flag = openInBrowser(context, browserUrl);
        }
        return flag;
    }

    public static boolean openStoreOrBrowserWithFallback(Context context, String marketUrl, String browserUrl) {
        // Unlike openStoreOrBrowser, this path honours the upgrade replacement URL.
        boolean flag = openInStore(context, marketUrl);
        if (!flag) {
            flag = openInBrowser(context, browserUrl);
        }
        return flag;
    }

    public static int getVersionCode(Context ctx, String pkg) {
        // Returns 0 for a null package or one that is not installed.
        int result = 0;
        if (pkg != null) {
            PackageManager manager = ctx.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(pkg, 0);

                result = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

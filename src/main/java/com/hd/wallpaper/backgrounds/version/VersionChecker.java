/*
 * Checks the server for a newer app build and reports the outcome to the user. check blocks
 * overlapping runs with a static flag. checkFromCacheOrRequest then either answers from a version
 * fetched within the last seven days or calls VersionService with device and channel parameters. A
 * fresh response is cached and update flags are written to VersionPrefs. The callbacks show a
 * toast or an update dialog on the main thread and clear the in-progress flag.
 */
package com.hd.wallpaper.backgrounds.version;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.base.microservicesbase.ServiceCallback;
import com.base.services.version.VersionResponse;
import com.base.services.version.VersionService;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.toast.StoreUtils;
import com.hd.wallpaper.backgrounds.version.dialog.VersionDialog;
import com.hd.wallpaper.backgrounds.version.dialog.VersionDialogData;
import com.torvetec.module.common.ChannelConfig;
import com.torvetec.module.common.util.DeviceUtils;
import com.torvetec.module.framework.base.BaseApplication;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * <br> Description: App版本信息检查器
 */

public class VersionChecker {

    /**
     * Last parsed response, shared by every check in the process and reused while isCacheValid
     * holds.
     */
    private static VersionInfo cachedVersion;
    /**
     * Set by check and cleared only in the onUpdate, onNewest and onError handlers, so further
     * checks return early until one of them runs.
     */
    private static boolean requesting;

    public interface VersionCheckCallback {
        void onNewest();

        void onUpdate(VersionInfo version);

        void onError();

        void onBegin();
    }

    private static void requestVersion(final VersionCheckCallback callback) {
        Context app = BaseApplication.sApplication;
        try {
            Map<String, Object> params = new HashMap<>();
            // The country is trimmed and upper-cased before sending; for example " us" becomes
            // "US".
            String country = DeviceUtils.getCountry(app).trim();
            params.put("country", country.toUpperCase());
            params.put("channel", ChannelConfig.getChannelId());
            // version_number is the version code of this running package, looked up by its own
            // package name.
            params.put("version_number", StoreUtils.getVersionCode(app, app.getPackageName()));
            params.put("lang", DeviceUtils.getLanguage(app));
            params.put("aid", DeviceUtils.getDeviceId(app));

            // onBegin fires only on the network path, never when the cache answers.
            if (callback != null) {
                callback.onBegin();
            }

            VersionService.request(app, params, new ServiceCallback<VersionResponse>() {

                @Override
                public void onSuccess(VersionResponse json) {

                    VersionPrefs versionPrefs = new VersionPrefs(app);

                    // Cached before comparing, so a check within the next seven days skips the
                    // network.
                    cachedVersion = new VersionInfo(json);

                    // Compared with the installed version of the literal package name: a latest
                    // code of 12 against an installed 12 is up to date, while 13 against 12 is an
                    // update.
                    if (cachedVersion.latestVersionCode <= StoreUtils.getVersionCode(app, "com.hd.wallpaper.backgrounds")) {
                        // Being current resets the stored dialog show count and clears the
                        // new-version flag.
                        versionPrefs.setDialogShowCount(0);
                        versionPrefs.setHasNewVersion(false);
                        if (callback != null) {
                            callback.onNewest();
                        }
                    } else {

                        // Prefs are written only when a callback exists, and only after onUpdate
                        // returns; the change log string is what gets stored as the force-upgrade
                        // replace URL.
                        if (callback != null) {
                            callback.onUpdate(cachedVersion);
                            versionPrefs.setForceUpgrade(cachedVersion.isForceUpdate());
                            versionPrefs.setForceUpgradeReplaceUrl(cachedVersion.getChangeLog());
                            versionPrefs.setHasNewVersion(true);
                        }
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        } catch (Exception ex) {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    private static void checkFromCacheOrRequest(final VersionCheckCallback callback) {
        // With no callback nothing happens, not even a request.
        if (callback == null) {
            return;
        }

        // A result cached within seven days is judged with the same comparison as requestVersion
        // but leaves the prefs untouched.
        if (cachedVersion != null && cachedVersion.isCacheValid()) {
            if (cachedVersion.latestVersionCode <= StoreUtils.getVersionCode(
                    BaseApplication.sApplication, "com.hd.wallpaper.backgrounds")) {
                callback.onNewest();
            } else {
                callback.onUpdate(cachedVersion);
            }
        } else {
            requestVersion(callback);
        }
    }

    /**
     * Check is update available with server
     *
     * @param context From where call.
     */
    public static void check(Context context, String source) {
        if (requesting) {
            // 已有请求进行中
            return;
        }

        // A null context returns before the flag is set, so it does not block later checks.
        if (context == null) {
            return;
        }

        requesting = true;

        // Each callback maps to one UI reaction; every one except onBegin clears requesting.
        checkFromCacheOrRequest(new VersionCheckCallback() {
            @Override
            public void onUpdate(VersionInfo version) {
                onVersionUpdateDialog(context, version, source);
            }

            @Override
            public void onNewest() {
                showNewest(context);
            }

            @Override
            public void onError() {
                showError(context);
            }

            @Override
            public void onBegin() {
                showUpdateBegin(context);
            }
        });
    }

    private static void showUpdateBegin(final Context context) {
        // observeOn moves the toast to the main thread whatever thread calls this; requesting
        // stays set.
        Single.just(R.string.version_update_begin)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> Toast.makeText(context, integer, Toast.LENGTH_SHORT)
                .show());
    }

    @SuppressLint("CheckResult")
    private static void onVersionUpdateDialog(final Context context, final VersionInfo version, String source) {
        // Cleared even when no dialog appears, that is, for a null version or a non-Activity
        // context.
        requesting = false;
        if (version == null) {
            return;
        }

        if (context instanceof Activity) {
            // Activity, version and source are bundled and shown by VersionDialog.show on the main
            // thread; onDialogReady runs after that.
            Single.just(new VersionDialogData((Activity) context, version, source))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterSuccess(VersionChecker::onDialogReady)
                    .subscribe(VersionDialog::show);
        }
    }

    private static void showNewest(final Context context) {
        requesting = false;
        Single.just(R.string.version_update_newest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> Toast.makeText(context, integer, Toast.LENGTH_SHORT).show());
    }

    private static void showError(final Context context) {
        requesting = false;
        Single.just(R.string.version_update_error)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> Toast.makeText(context, integer, Toast.LENGTH_SHORT).show());
    }

    private static void onDialogReady(VersionDialogData dialog) throws Exception {

    }

}

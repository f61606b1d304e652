// Stand-in for the maker's version service: with no version server, answers on the main looper
// with the installed version, i.e. no newer version.
package com.base.services.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.base.microservicesbase.ServiceCallback;

import java.util.Map;

public class VersionService {

    public static void request(Context context, Map<String, Object> params, ServiceCallback<VersionResponse> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VersionResponse response = new VersionResponse(info.versionCode, info.versionName);
            main.post(() -> callback.onSuccess(response));
        } catch (PackageManager.NameNotFoundException e) {
            main.post(() -> callback.onFailure(e));
        }
    }
}

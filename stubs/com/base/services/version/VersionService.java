// Stand-in for the maker's version service: answers on the main looper with the newest version
// that the JSON file of system property "version.file" gives, else version.json beside this file
// (version code and name, download URL, force flag, change log, the update dialog's config).
package com.base.services.version;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.base.microservicesbase.ServiceCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class VersionService {
    public static final String FILE_PROPERTY = "version.file";
    public static final String DEFAULT_FILE = "stubs/com/base/services/version/version.json";

    public static void request(Context context, Map<String, Object> params, ServiceCallback<VersionResponse> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            String file = System.getProperty(FILE_PROPERTY, DEFAULT_FILE);
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            JSONObject dialog = data.optJSONObject("dialog_config");
            VersionResponse response = new VersionResponse(data.getInt("version_code"), data.optString("version_name"),
                    data.optString("download_url", null), data.optInt("force_flag"), data.optString("change_log"),
                    dialog != null ? dialog.toString() : null);
            main.post(() -> callback.onSuccess(response));
        } catch (Exception e) {
            main.post(() -> callback.onFailure(e));
        }
    }
}

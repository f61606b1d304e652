// Stand-in for the maker's remote-config service: answers from the JSON file that the system
// property "config.file" names, else from configs.json beside this file, else from the app's asset
// "base_services/configs.json" (an object of config id to value), or with no configs when none is
// there, on the main looper.
package com.base.services.conf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.base.microservicesbase.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ConfigClient {
    public static final String FILE_PROPERTY = "config.file";
    public static final String DEFAULT_FILE = "stubs/com/base/services/conf/configs.json";
    private static final String ASSET = "base_services/configs.json";

    public static void requestConfigs(Context context, String configIds, Map<String, Object> params,
                                      ResultCallback<Map<String, String>> callback) {
        Map<String, String> result = new HashMap<>();
        Exception error = null;
        try {
            String file = System.getProperty(FILE_PROPERTY, DEFAULT_FILE);
            JSONObject configs = new JSONObject(new File(file).isFile() ? readFile(file) : readAsset(context));
            for (String id : configIds.split(",")) {
                if (configs.has(id)) {
                    result.put(id, String.valueOf(configs.get(id)));
                }
            }
        } catch (IOException ignored) {
            // No file or asset: no configs.
        } catch (JSONException e) {
            error = e;
        }
        Exception failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                callback.onError(failure);
            } else {
                callback.onSuccess(result);
            }
        });
    }

    private static String readFile(String file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        }
    }

    private static String readAsset(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(ASSET)) {
            return read(in);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

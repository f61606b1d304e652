/*
 * Base class that fetches remote configuration for a set of ConfigModel entries and hands each
 * entry its value. Subclasses fill the map in registerConfigs during construction, and null or
 * disabled entries are then dropped. loadConfig sends the remaining keys as one comma-separated
 * request through ConfigClient. On success it calls onConfigLoaded with the raw result, then gives
 * each returned value to the ConfigModel registered under that key.
 */
package com.torvetec.module.common.base.model.config;

import android.content.Context;
import android.util.Log;

import com.base.microservicesbase.ResultCallback;
import com.base.services.conf.ConfigClient;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class ConfigInitializer {

    protected Context context;
    private final Map<String, ConfigModel> configs = new HashMap<>();

    public ConfigInitializer(Context context) {
        this.context = context;
        this.registerConfigs(context, configs);

        // Keys are collected first and removed afterwards, because calling remove on the map while
        // iterating its keySet would throw ConcurrentModificationException.
        List<String> toRemove = new LinkedList<>();
        String key;
        for (Iterator<String> i = configs.keySet().iterator(); i.hasNext(); ) {
            key = i.next();
            ConfigModel config = configs.get(key);
            if (config == null) {
                toRemove.add(key);
            } else if (!config.isEnabled()) {
                toRemove.add(key);
            }
        }

        for (String s : toRemove) {
            configs.remove(s);
        }
    }

    protected abstract void registerConfigs(Context context, Map<String, ConfigModel> configs);

    public void loadConfig() {
        // With nothing registered, no request is made. This also keeps deleteCharAt below from
        // running on an empty builder.
        if (configs.isEmpty()) return;

        Map<String, Object> map = new HashMap<>();
        map.put("channel", "300");
        StringBuilder builder = new StringBuilder();
        Collection<ConfigModel> configs = this.configs.values();
        for (ConfigModel config : configs) {
            builder.append(config.getKey()).append(',');
        }
        // Drops the trailing comma; for example, keys a and b give "a,b".
        builder.deleteCharAt(builder.length() - 1);

        try {
            ConfigClient.requestConfigs(this.context, builder.toString(), map, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    onConfigLoaded(result);
                    for (String key : result.keySet()) {
                        Log.d("ConfigInitializer", "onSuccess: " + key + " " + result.get(key));
                        Objects.requireNonNull(ConfigInitializer.this.configs.get(key)).applyConfig(result.get(key));
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.e("ConfigInitializer", "errorMessage:", e);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request reach onLoadError. Failures
            // reported later are only logged in the callback's onError.
            Log.e("ConfigInitializer", "MissingArgumentException:", e);
            onLoadError(e);
        }
    }

    protected void onLoadError(Exception e) {
    }

    protected void onConfigLoaded(Map<String, String> result) {
    }
}

package com.torvetec.module.common.dialog.rate;

import android.content.Context;
import android.text.TextUtils;

import com.torvetec.module.common.base.model.config.ConfigModel;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;

import java.util.Arrays;

/**
 * Remote switch of the rating dialog and the record of the places where it was already answered.
 * The config value is the comma-separated list of scene types that may show the dialog; without
 * a config every scene may.
 */
public class RateModel extends SharedPrefModel implements ConfigModel {
    private static final String KEY_CONFIG = "KEY_CONFIG";
    private static final String KEY_DONE_PREFIX = "KEY_DONE_";
    private static volatile RateModel instance;

    private RateModel(Context context) {
        super(context, "rate_model", 0);
    }

    public static RateModel getInstance(Context context) {
        if (instance == null) {
            synchronized (RateModel.class) {
                if (instance == null) {
                    instance = new RateModel(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public String getKey() {
        return "rate_config";
    }

    @Override
    public void applyConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        putString(KEY_CONFIG, config);
    }

    boolean isSceneEnabled(String type) {
        String config = getString(KEY_CONFIG, null);
        return TextUtils.isEmpty(config) || Arrays.asList(config.replace(" ", "").split(",")).contains(type);
    }

    boolean isDone(String key) {
        return getBoolean(KEY_DONE_PREFIX + key, false);
    }

    void markDone(String key) {
        putBoolean(KEY_DONE_PREFIX + key, true);
    }
}

/*
 * Stores a received config JSON string in the edit_guide_config preferences, together with the
 * time it arrived; getKey gives the key this config is matched under, and isEnabled always returns
 * true.
 */
package com.hd.wallpaper.backgrounds.home.model.editguide;

import android.content.Context;
import android.text.TextUtils;

import com.torvetec.module.common.base.model.config.ConfigModel;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.util.log.Logger;

public class EditGuideModel extends SharedPrefModel implements ConfigModel {

    public EditGuideModel(Context context) {
        super(context, "edit_guide_config", Context.MODE_PRIVATE);
    }

    @Override
    public void applyConfig(String configJson) {
        Logger.debug("EditGuideModel", "Get config = " + configJson);

        // A null or empty config is ignored, so the config and time stored earlier stay in place.
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        putString("KEY_CONFIG", configJson);
        putLong("KEY_LAST_GET_CONFIG_TIME", System.currentTimeMillis());
    }

    @Override
    public String getKey() {
        return "edit_movedup";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}

/*
 * Registers dialog configuration models by key and reloads remote config at most once per 8 hours.
 * refreshIfDue checks a timestamp kept in the "config_get_model23" preferences and calls
 * loadConfig when it is due. onConfigLoaded stores a fresh timestamp after the superclass has
 * handled the result.
 */
package com.hd.wallpaper.backgrounds;

import android.content.Context;

import com.hd.wallpaper.backgrounds.home.model.editguide.EditGuideModel;
import com.torvetec.module.common.base.model.config.ConfigInitializer;
import com.torvetec.module.common.base.model.config.ConfigModel;
import com.torvetec.module.common.dialog.rate.RateModel;
import com.torvetec.module.common.dialog.reward.RewardModel;
import com.torvetec.module.common.dialog.reward.RewardModelType;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;

import java.util.Map;

/**
 * dialog状态配置获取
 */
public class DialogModelProvider extends ConfigInitializer {
    public DialogModelProvider(Context context) {
        super(context);
    }

    /**
     * 注册各业务场景的dialog配置，映射键为各配置模型的key
     */
    @Override
    protected void registerConfigs(Context context, Map<String, ConfigModel> map) {
        // Rate配置
        map.put(RateModel.getInstance(context).getKey(), RateModel.getInstance(context));

        // 首次退出时弹窗配置
        RewardModel firstExitModel = RewardModelType.FIRST_EXIT.getModel();
        // 首次打开时弹窗配置
        RewardModel firstModel = RewardModelType.FIRST_LAUNCH.getModel();
        // 解锁付费广告配置
        RewardModel unLockModel = RewardModelType.UNLOCK_PAY.getModel();


        // Keys come from each model. If two models shared a key, the later put would replace the
        // earlier one.
        map.put(firstExitModel.getKey(), firstExitModel);
        map.put(firstModel.getKey(), firstModel);
        map.put(unLockModel.getKey(), unLockModel);

        EditGuideModel classBanner=new EditGuideModel(this.context);
        map.put(classBanner.getKey(),classBanner);

    }

    public void refreshIfDue() {
        ConfigFetchPrefs prefs = new ConfigFetchPrefs(context);
        // With no stored time, the default 0 makes the first call due.
        if (prefs.isFetchDue()) {
            loadConfig();
        }
    }

    @Override
    protected void onConfigLoaded(Map<String, String> result) {
        super.onConfigLoaded(result);
        ConfigFetchPrefs prefs = new ConfigFetchPrefs(context);
        // The time is stored only when onConfigLoaded runs, so a load that never reaches it leaves
        // the next refreshIfDue due again.
        prefs.recordFetchTime();
    }

    private static class ConfigFetchPrefs extends SharedPrefModel {
        ConfigFetchPrefs(Context context) {
            super(context, "config_get_model23", 0);
        }

        void recordFetchTime() {
            putLong("KEY_GET_CONFIG_TIME", System.currentTimeMillis());
        }

        // 距上次拉取超过8小时才重新拉取
        boolean isFetchDue() {
            long last = getLong("KEY_GET_CONFIG_TIME", 0L);
            // 8 * 60 * 60 * 1000 = 28,800,000 ms. A fetch at time T becomes due again only once
            // the clock passes T + 28,800,000.
            return last + 8 * 60 * 60 * 1000 < System.currentTimeMillis();
        }
    }
}

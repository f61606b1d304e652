/*
 * Base for reward settings that keep a remote config string in shared preferences. applyConfig
 * stores the string together with the time it arrived, and isRefreshNeeded reads that time back to
 * decide whether to fetch again. Subclasses supply the config key and their own store name.
 */
package com.torvetec.module.common.dialog.reward;

import android.content.Context;
import android.text.TextUtils;

import com.torvetec.module.common.base.model.config.ConfigModel;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;

public abstract class RewardModel extends SharedPrefModel implements ConfigModel {
    private static final String KEY_CONFIG = "KEY_CONFIG";
    private static final String KEY_LAST_GET_CONFIG_TIME = "KEY_LAST_GET_CONFIG_TIME";

    protected RewardModel(Context context, String name) {
        super(context, name, 0x29A);
    }

    @Override
    public void applyConfig(String config) {
        // A null or empty config is ignored, so neither the stored config nor its timestamp
        // changes, and the next refresh check still sees the old time.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        putString(KEY_CONFIG, config);
        putLong(KEY_LAST_GET_CONFIG_TIME, System.currentTimeMillis());
    }

    // 距上次获取配置超过一天，且当前不是VIP时才需要刷新
    @Override
    public boolean isRefreshNeeded() {
        // A missing VIP service counts as not VIP, so the refresh then depends only on the age
        // check.
        IVipService vipService = ServiceRouter.getService(IVipService.class);
        // Example: with nothing stored, the time reads as 0, and 0 + 86,400,000 ms is far below
        // the current epoch time, so the first check needs a refresh.
        return getLong(KEY_LAST_GET_CONFIG_TIME, 0L) + 1000 * 60 * 60 * 24 < System.currentTimeMillis() && (vipService == null || !vipService.isVip());
    }
}

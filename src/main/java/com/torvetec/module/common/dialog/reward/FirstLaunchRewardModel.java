/*
 * Keeps the reward configuration for the first-return-to-home case in its own preference store,
 * reached through one lazily created instance on the application context; a refresh needs both the
 * shared RewardModel rule and a stored flag.
 */
package com.torvetec.module.common.dialog.reward;

import android.content.Context;

import com.torvetec.module.common.CommonApplication;

public class FirstLaunchRewardModel extends RewardModel {
    private boolean initialized = false;
    private static volatile FirstLaunchRewardModel instance;

    private FirstLaunchRewardModel(Context context) {
        super(context, "first_launch_reward_model890");
    }

    @Override
    public boolean isRefreshNeeded() {
        boolean isRefreshNeeded = super.isRefreshNeeded();
        //是否第一次拉回首页逻辑
        boolean isSecondAd = getBoolean("KEY_FIRST_LAUNCH", true);
        // KEY_FIRST_LAUNCH defaults to true when absent, so until false is stored the result
        // equals the base rule.
        return isRefreshNeeded && isSecondAd;
    }

    public static FirstLaunchRewardModel getInstance() {
        // The volatile field lets this unlocked check skip the lock once an instance exists, and
        // the second check inside the lock keeps creation to one instance.
        if (instance == null) {
            synchronized (FirstLaunchRewardModel.class) {
                if (instance == null) {
                    instance = new FirstLaunchRewardModel(CommonApplication.getApplication());
                }
            }
        }
        return instance;
    }

    @Override
    public String getKey() {
        return "unlock_first_launch";
    }

}

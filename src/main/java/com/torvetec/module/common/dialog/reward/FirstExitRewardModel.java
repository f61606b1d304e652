/*
 * Keeps the reward configuration for the first-exit case in its own preference store, reached
 * through one lazily created instance on the application context; its refresh check adds a stored
 * flag on top of the shared RewardModel rule.
 */
package com.torvetec.module.common.dialog.reward;

import android.content.Context;

import com.torvetec.module.common.CommonApplication;

public class FirstExitRewardModel extends RewardModel {
    private boolean initialized = false;
    private static volatile FirstExitRewardModel instance;

    private FirstExitRewardModel(Context context) {
        super(context, "first_exit_reward_model20349");
    }

    @Override
    public boolean isRefreshNeeded() {
        boolean isRefreshNeeded = super.isRefreshNeeded();
        // A refresh is wanted only if the base rule passes and KEY_FIRST_EXIT is true; when
        // nothing has stored the flag, it reads as true.
        boolean isSecondAd = getBoolean("KEY_FIRST_EXIT", true);
        return isRefreshNeeded && isSecondAd;
    }

    public static FirstExitRewardModel getInstance() {
        if (instance == null) {
            synchronized (FirstLaunchRewardModel.class) {
                if (instance == null) {
                    instance = new FirstExitRewardModel(CommonApplication.getApplication());
                }
            }
        }
        return instance;
    }

    @Override
    public String getKey() {
        return "unlock_first_exit";
    }

}

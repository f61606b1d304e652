/*
 * Keeps the reward configuration for the unlock-pay case in its own preference store through one
 * lazily created instance on the application context; with no override of isRefreshNeeded, it uses
 * the base RewardModel rule alone.
 */
package com.torvetec.module.common.dialog.reward;

import android.content.Context;

import com.torvetec.module.common.CommonApplication;

public class UnlockPayRewardModel extends RewardModel {

    private static volatile UnlockPayRewardModel instance;
    private UnlockPayRewardModel(Context context) {
        super(context, "unlock_pay_reward_model234");
    }

    public static UnlockPayRewardModel getInstance() {
        if (instance == null) {
            synchronized (FirstLaunchRewardModel.class) {
                if (instance == null) {
                    instance = new UnlockPayRewardModel(CommonApplication.getApplication());
                }
            }
        }
        return instance;
    }

    @Override
    public String getKey() {
        return "unlock_pay_function";
    }
}

/*
 * Maps each reward case to its singleton model and a numeric code, and finds the case for a given
 * model instance. The codes do not follow declaration order (FIRST_EXIT is 2, FIRST_LAUNCH is 1,
 * UNLOCK_PAY is 3), so code and ordinal cannot stand in for each other.
 */
package com.torvetec.module.common.dialog.reward;

 public  enum RewardModelType {
            FIRST_EXIT{//第一次拉出首页
                @Override
                public RewardModel getModel() {
                    return FirstExitRewardModel.getInstance();
                }

                @Override
                public int getCode() {
                    return 2;
                }
            },
            FIRST_LAUNCH{//第一次回到首页
                @Override
                public RewardModel getModel() {
                    return FirstLaunchRewardModel.getInstance();
                }

                @Override
                public int getCode() {
                    return 1;
                }
            },
            UNLOCK_PAY{//解锁
                @Override
                public RewardModel getModel() {
                    return UnlockPayRewardModel.getInstance();
                }

                @Override
                public int getCode() {
                    return 3;
                }
            };

    public abstract RewardModel getModel();

    public abstract int getCode();

    /**
     * Scans the constants in declaration order and calls getModel on each, so a lookup may create
     * every model singleton before the match. Example: a FirstLaunchRewardModel instance fails the
     * FIRST_EXIT check, then matches FIRST_LAUNCH. Matching uses exact class equality, so a
     * subclass of a listed model is not found and the method throws; a null model fails at
     * getClass.
     */
    public  static RewardModelType getModelType(RewardModel model){
        RewardModelType[] rewardModels = RewardModelType.values();
        for (RewardModelType mode : rewardModels) {
            if(mode.getModel().getClass().equals(model.getClass())){
                return mode;
            }
        }
        throw new RuntimeException("reward model: " + model.getClass() + " not init in RewardModelType.");
    }
}

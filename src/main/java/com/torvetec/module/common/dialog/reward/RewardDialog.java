package com.torvetec.module.common.dialog.reward;

import com.torvetec.module.common.dialog.CommonDialog;

/**
 * description:激励弹窗
 */
public class RewardDialog extends CommonDialog {
}

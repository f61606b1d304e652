/*
 * First guide: a one-time intro dialog. canShow needs no guide shown yet, an unset persisted flag
 * and one of four guide types. On dismissal the step marks itself finished and stores the flag so
 * later canShow checks fail. It may open the unlock screen with this guide's item first, and it
 * always ends by notifying GuildManager.
 */
package com.hd.wallpaper.backgrounds.guild.trigger;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.hd.wallpaper.backgrounds.guild.GuildManager;
import com.hd.wallpaper.backgrounds.guild.view.FullUnlockGuildActivity;
import com.hd.wallpaper.backgrounds.guild.view.PreGuildDialog;
import com.torvetec.module.common.util.kit.MmkvUtils;

/**
 * 首个引导：功能介绍。仅对还没用过任何功能的用户展示一次；选择看视频解锁时打开解锁页，并把该功能排在首位
 */
public class PreGuildStep extends DialogGuildStep<PreGuildDialog> {

    public PreGuildStep(int guildType) {
        super(guildType);
    }

    /**
     * All conditions must hold; dialog == null also stops a step that has already shown its dialog
     * from showing a second one.
     */
    @Override
    public boolean canShow() {
        // 弹窗只有变老、滤镜、抠图和性别转换的介绍
        return dialog == null && GuildState.shownCount == 0
                && !MmkvUtils.INSTANCE.getBoolean("key_is_show_pre_guild", false)
                && (guildType == 1 || guildType == 2 || guildType == 3 || guildType == 8);
    }

    @Override
    protected PreGuildDialog newDialog(Bundle args) {
        return new PreGuildDialog();
    }

    @Override
    public void onDialogDismissed() {
        finished = true;
        MmkvUtils.INSTANCE.putBoolean("key_is_show_pre_guild", true);
        FragmentActivity activity = dialog.getActivity();
        if (dialog.dismissed && activity != null) {
            // 解锁页的条目类型与引导类型的对应: 1 滤镜, 2 变老, 3 抠图, 5 壁纸
            int firstItem = guildType == 1 ? 2 : guildType == 2 ? 1 : guildType == 4 ? 5 : guildType;
            activity.startActivity(new Intent(activity, FullUnlockGuildActivity.class)
                    .putExtra("full_unlock_first_item", firstItem));
        }
        GuildManager.notifyGuideShown();
    }
}

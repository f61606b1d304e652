package com.hd.wallpaper.backgrounds.guild.trigger;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.hd.wallpaper.backgrounds.guild.GuildManager;
import com.hd.wallpaper.backgrounds.guild.view.VideoGuildDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;

/**
 * 第二个引导：功能演示视频。介绍引导结束后，对还没用过该功能、且有演示视频的功能展示
 */
public class VideoGuildStep implements GuildStep, DialogFragmentInterface.OnDialogClickListener {

    private final int guildType;
    private final GuildStep previous;
    private VideoGuildDialog dialog;
    private boolean finished;

    public VideoGuildStep(int guildType, GuildStep previous) {
        this.guildType = guildType;
        this.previous = previous;
    }

    @Override
    public boolean isReady() {
        return !finished;
    }

    @Override
    public boolean canShow() {
        boolean hasVideo = guildType == 1 || guildType == 2 || guildType == 3 || guildType == 5
                || guildType == 7 || guildType == 8;
        return dialog == null && !previous.isReady() && hasVideo && GuildState.lastGuildType != guildType;
    }

    /** 用户点了演示视频的确认按钮 */
    public boolean isConfirmed() {
        return dialog != null && dialog.confirmed;
    }

    @Override
    public void show(FragmentActivity host, GuildHost guildHost) {
        dialog = new VideoGuildDialog();
        Bundle args = new Bundle();
        args.putInt("GuildType", guildType);
        dialog.setArguments(args);
        dialog.setOnDialogClickListener(this);
        dialog.show(host);
    }

    @Override
    public void onDialogClick(CommonDialog dialog, View view, int which) {
    }

    @Override
    public void onDialogDismissed() {
        // 离开页面时弹窗被关闭 (finished 为 false)，下次回到首页再展示
        if (dialog.finished) {
            finished = true;
        } else {
            dialog = null;
        }
        GuildManager.notifyGuideShown();
    }
}

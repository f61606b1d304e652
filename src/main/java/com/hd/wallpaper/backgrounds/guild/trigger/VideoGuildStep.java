/*
 * Second guide: a demo-video dialog that waits on a previous step. canShow passes only once that
 * step's isReady returns false, only for guide types with a video, and only when the type differs
 * from GuildState.lastGuildType. On dismissal the step either finishes or clears its dialog so it
 * can be offered again.
 */
package com.hd.wallpaper.backgrounds.guild.trigger;

import android.os.Bundle;

import com.hd.wallpaper.backgrounds.guild.GuildManager;
import com.hd.wallpaper.backgrounds.guild.view.VideoGuildDialog;

/**
 * 第二个引导：功能演示视频。介绍引导结束后，对还没用过该功能、且有演示视频的功能展示
 */
public class VideoGuildStep extends DialogGuildStep<VideoGuildDialog> {

    private final GuildStep previous;

    public VideoGuildStep(int guildType, GuildStep previous) {
        super(guildType);
        this.previous = previous;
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
    protected VideoGuildDialog newDialog(Bundle args) {
        return new VideoGuildDialog();
    }

    @Override
    public void onDialogDismissed() {
        // 离开页面时弹窗被关闭 (finished 为 false)，下次回到首页再展示
        if (dialog.finished) {
            finished = true;
        } else {
            // Clearing dialog lets canShow pass again and makes isConfirmed return false until a
            // new dialog exists.
            dialog = null;
        }
        GuildManager.notifyGuideShown();
    }
}

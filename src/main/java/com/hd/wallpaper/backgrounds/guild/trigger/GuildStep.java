/*
 * One guide: a readiness check, a show check, and showing it over an activity.
 */
package com.hd.wallpaper.backgrounds.guild.trigger;

import androidx.fragment.app.FragmentActivity;

/**
 * @描述: 引导步骤接口
 */
public interface GuildStep {

    boolean isReady();

    boolean canShow();

    void show(FragmentActivity host, GuildHost guildHost);
}

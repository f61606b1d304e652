/*
 * Process-wide counters of guides shown and the last guide type.
 */
package com.hd.wallpaper.backgrounds.guild.trigger;

/**
 * @描述: 展示状态记录
 */
public class GuildState {
    public static int shownCount = 0;

    public static int lastGuildType = -1; // 上一个引导类型
}

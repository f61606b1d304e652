/*
 * Formats a guild type as its decimal string, for example 7 as 7.
 */
package com.hd.wallpaper.backgrounds.guild.analytics;

/**
 * 引导相关事件的参数：第一个位置放功能类型
 */
public class GuildEventParams {

    public static String forGuildType(int guildType) {
        return String.valueOf(guildType);
    }
}

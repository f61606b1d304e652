/*
 * Marker interface with no methods; GuildManager passes itself to each step's show.
 */
package com.hd.wallpaper.backgrounds.guild.trigger;

public interface GuildHost {
}

/*
 * Maps the eight feature type codes to fixed lowercase names with a switch in which every case
 * returns at once.
 */
package com.hd.wallpaper.backgrounds.app;

/**
 * Names of the feature types (1..8) that guides and unlocks use, for log lines.
 */
public class GuildTypeNames {

    public static String nameOf(int type) {
        switch (type) {
            case 1:
                return "old";
            case 2:
                return "filter";
            case 3:
                return "figure";
            case 4:
                return "wallpaper";
            case 5:
                return "child";
            case 6:
                return "small_video";
            case 7:
                return "hair_change";
            case 8:
                return "gender_change";
            default:
                // Out-of-range codes keep their number, so 9 prints unknown(9) instead of failing.
                return "unknown(" + type + ")";
        }
    }
}

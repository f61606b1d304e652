// Stand-in for the maker's names of ad data sources, as the ad code numbers them (GroMore and TopOn get the stand-in's own numbers).
package com.cs.bd.statistics;

public final class AdDataSources {
    public static final int GROMORE = 101;
    public static final int TOPON = 102;

    private AdDataSources() {
    }

    public static String nameOf(int advDataSource) {
        switch (advDataSource) {
            case 8:
                return "AdMob";
            case 20:
                return "AppLovin";
            case 49:
                return "Helium";
            case 71:
                return "TradPlus";
            case 74:
                return "HMS";
            case GROMORE:
                return "GroMore";
            case TOPON:
                return "TopOn";
            default:
                return String.valueOf(advDataSource);
        }
    }
}

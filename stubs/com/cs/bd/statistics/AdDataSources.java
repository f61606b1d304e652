// Stand-in for the maker's names of ad data sources, as the ad code numbers them.
package com.cs.bd.statistics;

public final class AdDataSources {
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
            default:
                return String.valueOf(advDataSource);
        }
    }
}

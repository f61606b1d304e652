package com.torvetec.module.ad.ids;

/**
 * Ad unit ids (the ad SDK's virtual module ids) of the eight slots: splash 1 to 4 and interstitial
 * 5 to 8, each for the first cold start, its second chance, a later cold start and a hot start.
 */
public final class AdSlotIds {
    public static final String slot1Id = "1001";
    public static final String slot2Id = "1002";
    public static final String slot3Id = "1003";
    public static final String slot4Id = "1004";
    public static final String slot5Id = "1005";
    public static final String slot6Id = "1006";
    public static final String slot7Id = "1007";
    public static final String slot8Id = "1008";

    private AdSlotIds() {
    }

    public static String getSlot1Id() {
        return slot1Id;
    }

    public static String getSlot2Id() {
        return slot2Id;
    }

    public static String getSlot3Id() {
        return slot3Id;
    }

    public static String getSlot5Id() {
        return slot5Id;
    }

    public static String getSlot6Id() {
        return slot6Id;
    }

    public static String getSlot7Id() {
        return slot7Id;
    }
}

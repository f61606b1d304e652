package com.torvetec.module.ad.ids

/**
 * Ad unit ids (the ad SDK's virtual module ids) of the eight slots: splash 1 to 4 and interstitial
 * 5 to 8, each for the first cold start, its second chance, a later cold start and a hot start.
 */
object AdSlotIds {
    const val slot1Id = "1001"
    const val slot2Id = "1002"
    const val slot3Id = "1003"
    const val slot4Id = "1004"
    const val slot5Id = "1005"
    const val slot6Id = "1006"
    const val slot7Id = "1007"
    const val slot8Id = "1008"

    @JvmStatic
    fun getSlot1Id(): String = slot1Id

    @JvmStatic
    fun getSlot2Id(): String = slot2Id

    @JvmStatic
    fun getSlot3Id(): String = slot3Id

    @JvmStatic
    fun getSlot5Id(): String = slot5Id

    @JvmStatic
    fun getSlot6Id(): String = slot6Id

    @JvmStatic
    fun getSlot7Id(): String = slot7Id
}

package com.torvetec.module.ad.params

/**
 * How long a strategy waits before its load or show step, and which gates it waits for:
 * isRepeatable waits for the buy info, isPreload for the ad config.
 */
class AdParamsDelay(
    val delayType: DelayType,
    val delay: Long,
    val isRepeatable: Boolean,
    val isPreload: Boolean,
) {
    enum class DelayType {
        Undefined, OnLoad, OnShow;

        companion object {
            @JvmStatic
            fun getType(type: Int): DelayType = when (type) {
                1 -> OnLoad
                2 -> OnShow
                else -> Undefined
            }
        }
    }

    companion object {
        val factory: Companion get() = this

        @JvmStatic
        fun createDefault(): AdParamsDelay = AdParamsDelay(DelayType.Undefined, 0L, false, false)
    }
}

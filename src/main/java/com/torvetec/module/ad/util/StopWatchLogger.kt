/*
 * Measures the time since construction and logs it in seconds under the given tag, but only while
 * logging is on.
 */
package com.torvetec.module.ad.util

class StopWatchLogger(
    private val tag: String,
) {
    private var startTime: Long = System.currentTimeMillis()

    fun logElapsed(message: String?) {
        if (AdLog.isShowLog()) {
            // The start time is never reset. For example, 1500 ms elapsed logs "Spend: 1.5s".
            val duration = ((System.currentTimeMillis() - startTime) / 1000f)
            AdLog.info(tag, "[${message ?: "Unknown"}] Spend: ${duration}s")
        }
    }
}

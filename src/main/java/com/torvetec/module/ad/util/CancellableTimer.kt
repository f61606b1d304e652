/*
 * One-shot timeout that posts itself to the main thread through MainThreadRunner and calls
 * onTimeout with true when the delay runs out, or with false when cancel asks for the callback.
 */
package com.torvetec.module.ad.util

import java.util.concurrent.atomic.AtomicBoolean

open class CancellableTimer(
    private val onTimeout: (Boolean) -> Unit,
) : Runnable {

    /**
     * Compare-and-set on this flag lets only one of the timeout or a cancel win, so each arming
     * produces at most one callback.
     */
    private val armed = AtomicBoolean(false)

    override fun run() = fire(true)

    fun schedule(delayMillis: Long) {
        // Rescheduling first drops any pending post; a delay of zero or less leaves the timer
        // unarmed, so it never fires.
        cancel()
        if (delayMillis > 0L) {
            armed.set(true)
            MainThreadRunner.post(this, delayMillis)
        }
    }

    fun cancel(invokeCallback: Boolean = false) {
        if (armed.compareAndSet(true, false)) {
            MainThreadRunner.cancel(this)
            if (invokeCallback) {
                fire(false)
            }
        }
    }

    fun isArmed(): Boolean = armed.get()

    private fun fire(fromTimeout: Boolean) {
        if (fromTimeout) {
            if (armed.compareAndSet(true, false)) {
                MainThreadRunner.cancel(this)
                onTimeout(true)
            }
        } else {
            onTimeout(false)
        }
    }
}

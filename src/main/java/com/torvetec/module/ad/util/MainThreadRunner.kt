/*
 * Posts, delays, cancels and runs work on the main looper through one shared Handler.
 */
package com.torvetec.module.ad.util

import android.os.Handler
import android.os.Looper

object MainThreadRunner {

    private val handler = Handler(Looper.getMainLooper())

    fun post(runnable: Runnable, delay: Long = 0) {
        if (delay > 0) {
            handler.postDelayed(runnable, delay)
        } else {
            handler.post(runnable)
        }
    }

    /**
     * Removes every pending post of this exact Runnable instance.
     */
    fun cancel(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }

    fun runOnMain(block: () -> Unit) {
        // Runs the block inline when already on the main thread; otherwise it queues the block to
        // run later.
        if (Thread.currentThread() === handler.looper.thread) {
            block()
        } else {
            handler.post { block() }
        }
    }
}

/*
 * Runs a block on the main thread, inline when already there, otherwise by posting it to the main
 * looper.
 */
package com.hd.wallpaper.backgrounds.purchase.utils

import android.os.Handler
import android.os.Looper

object MainThread {
    fun ensureMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(object : Runnable {
                override fun run() {
                    block()
                }
            })
        }
    }
    /**
     * Created on first use and bound to the main looper, so every posted block runs there.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

}

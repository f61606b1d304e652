package com.hd.wallpaper.backgrounds.purchase.ui.style

import android.view.View

private var lastClickTime = 0L

/**
 * A click listener that dims the view while pressed and drops taps within 500 ms of the last one.
 */
fun View.clickShadow(block: () -> Unit) {
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            android.view.MotionEvent.ACTION_DOWN -> v.alpha = 0.7f
            android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        false
    }
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClickTime > 500) {
            lastClickTime = now
            block()
        }
    }
}

/*
 * Keeps a context and an optional layout through weak references, so both getters return null once
 * those objects are garbage collected.
 */
package com.torvetec.module.ad.util

import android.content.Context
import android.widget.FrameLayout
import java.lang.ref.WeakReference

class WeakAdHost(
    context: Context,
    layout: FrameLayout? = null,
) {
    private val contextRef = WeakReference(context)
    private val layoutRef = WeakReference(layout)

    val context: Context? get() = contextRef.get()
    val layout: FrameLayout? get() = layoutRef.get()
}

/*
 * Reads display size and density from the application's Resources, which are looked up on each
 * call, and detaches a view from its parent ViewGroup.
 */
package com.torvetec.module.ad.util.kit

import android.view.View
import android.view.ViewGroup

object ScreenUtils {

    fun pxToDp(px: Int): Float {
        val res = getAppResources()
        // Adds 0.5 and truncates to round, so 300 px at density 2.0 gives 150.
        return (px.toFloat() / res.displayMetrics.density + 0.5f).toInt().toFloat()
    }

    fun screenWidth(): Int {
        return getAppResources().displayMetrics.widthPixels
    }

    fun screenHeight(): Int {
        return getAppResources().displayMetrics.heightPixels
    }

    fun detachView(view: View?) {
        // A null view, or one whose parent is not a ViewGroup, is left untouched, so repeated
        // calls do no harm.
        if (view != null && view.parent is ViewGroup) {
            val parent = view.parent as ViewGroup
            parent.removeView(view)
        }
    }
}

package com.torvetec.module.ad.platforms.core

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Finds the splash ad's own container: a full-size child of the given layout or, without one, of
 * the activity's content view. Splash ads detach this child when they end.
 */
object PlatformsSplashAdTools {
    private const val CONTAINER_TAG = "splash_ad_container"

    fun findOrCreateContainer(context: Context, layout: FrameLayout?): ViewGroup? {
        val parent: ViewGroup = layout
            ?: (context as? Activity)?.findViewById(android.R.id.content)
            ?: return null
        return parent.findViewWithTag(CONTAINER_TAG) ?: FrameLayout(parent.context).also {
            it.tag = CONTAINER_TAG
            parent.addView(
                it, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }
}

/*
 * A FrameLayout that clips its drawn content to an outline supplied by a d_2 built from a Rect the
 * size of the view. onSizeChanged rebuilds the rect and the provider for each new size.
 * dispatchDraw then turns on outline clipping and installs that provider after the children are
 * drawn.
 */
package com.torvetec.module.common.video_player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import com.kk.taurus.playerbase.h.d_2

class VideoContainer : FrameLayout {
    private lateinit var provider: d_2
    private lateinit var rect: Rect

    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(
        context,
        attrs
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The rect spans the whole new size; for example, a 1080x608 view gives 0,0 to 1080,608.
        rect = Rect(0, 0, w, h)
        provider = d_2(0f, rect)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // This runs on every draw and reads the lateinit provider, so onSizeChanged must have run
        // before the first draw or the access throws.
        clipToOutline = true
        outlineProvider = provider}}

/*
 * Draws the image clipped to a rectangle with 8 dp corners, rebuilt from the current size at each
 * draw, unless setGif(true) switches the clip off.
 */
package com.torvetec.module.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView with rounded corners (8 dp). A GIF (setGif(true)) is drawn whole, without the
 * corner clip.
 */
public class RoundImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;
    private boolean gif;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setGif(boolean gif) {
        // Redraws only when the flag actually changes.
        if (this.gif != gif) {
            this.gif = gif;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gif) {
            super.onDraw(canvas);
            return;
        }
        // The bounds follow the view's current width and height, so a resize needs no extra step.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving and restoring to this count keeps the clip from applying to anything drawn after
        // the image.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

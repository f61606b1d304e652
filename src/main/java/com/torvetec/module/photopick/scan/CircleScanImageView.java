/*
 * Draws a 90-degree stroked arc over the image; its start angle comes from progress, and each
 * setProgress call redraws it.
 */
package com.torvetec.module.photopick.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image with a scan arc drawn over it; the arc turns with the "progress" property (0..1 per turn).
 */
public class CircleScanImageView extends AppCompatImageView {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float progress;

    public CircleScanImageView(Context context) {
        this(context, null);
    }

    public CircleScanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        // The stroke is four dp in pixels, for example 8 px at density 2.
        arcPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        arcPaint.setColor(0xFF4FC3F7);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by the stroke width keeps the stroke, which is centred on the path,
        // inside the view bounds.
        float inset = arcPaint.getStrokeWidth();
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Angles run clockwise from three o'clock, so progress 0 starts the arc at -90 (twelve
        // o'clock), 0.25 starts it at 0, and 1 brings it back to 270.
        canvas.drawArc(arcRect, progress * 360f - 90f, 90f, false, arcPaint);
    }
}

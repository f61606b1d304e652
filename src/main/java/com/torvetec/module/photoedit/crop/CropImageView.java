/*
 * Draws a crop frame over a FIT_CENTER image and lets the user move or resize it, keeping the
 * frame in the drawable's own pixel coordinates. Each touch is mapped from view to image pixels
 * through the inverse of the image matrix, and the frame is changed there and clamped to the
 * image. onDraw maps the frame back through the image matrix to draw it. Every change redraws the
 * view and hands the listener a copy of the frame, including the reset that fitFrame makes when
 * the image or the ratio changes.
 */
package com.torvetec.module.photoedit.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image with a crop frame kept in image pixels. A ratio above 0 fixes the frame's
 * width over height; dragging inside the frame moves it. Without a ratio (free), dragging a
 * corner of the frame resizes it.
 */
public class CropImageView extends AppCompatImageView {
    private final RectF frameRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Refreshed from the image matrix on every touch; cornerAt and resize read it later in the
     * same event to turn dp distances into image pixels.
     */
    private final Matrix inverse = new Matrix();
    private float ratio;
    private FrameChangeListener frameChangeListener;
    private float lastX;
    private float lastY;
    /**
     * Index of the corner being dragged, or -1 when a drag moves the whole frame.
     */
    private int corner = -1;

    public interface FrameChangeListener {
        void onFrameChanged(RectF frameRect);
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setFrameChangeListener(FrameChangeListener listener) {
        frameChangeListener = listener;
    }

    public RectF getFrameRect() {
        return new RectF(frameRect);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        fitFrame();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitFrame();
    }

    private void fitFrame() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float frameWidth = width;
        float frameHeight = height;
        // Gives the largest centred frame of the ratio that fits the image. Example: a 1000 x 800
        // image with ratio 1 has 1000 / 1 > 800, so the frame is 800 x 800, offset to (100, 0,
        // 900, 800).
        if (ratio > 0) {
            if (width / ratio <= height) {
                frameHeight = width / ratio;
            } else {
                frameWidth = height * ratio;
            }
        }
        frameRect.set(0, 0, frameWidth, frameHeight);
        frameRect.offset((width - frameWidth) / 2, (height - frameHeight) / 2);
        onFrameChanged();
    }

    private void onFrameChanged() {
        invalidate();
        if (frameChangeListener != null) {
            frameChangeListener.onFrameChanged(getFrameRect());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getDrawable();
        // Without a drawable, or with a matrix that cannot be inverted, a touch cannot be mapped
        // to image pixels and is ignored.
        if (drawable == null || !getImageMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                // With a fixed ratio no corner is picked, so the frame can only be moved and keeps
                // its ratio.
                corner = ratio > 0 ? -1 : cornerAt(point[0], point[1]);
                // Returning false for a touch away from the frame and its corners means the view
                // gets no further events from that gesture.
                return corner >= 0 || frameRect.contains(point[0], point[1]);
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) {
                    resize(Math.max(0, Math.min(point[0], drawable.getIntrinsicWidth())),
                            Math.max(0, Math.min(point[1], drawable.getIntrinsicHeight())));
                    onFrameChanged();
                    return true;
                }
                // Clamps the move so the frame stays inside the image. Example: a frame from 50 to
                // 950 in a 1000-wide image, dragged 100 pixels right, gives dx = min(100, 50) =
                // 50.
                float dx = Math.max(-frameRect.left, Math.min(point[0] - lastX, drawable.getIntrinsicWidth() - frameRect.right));
                float dy = Math.max(-frameRect.top, Math.min(point[1] - lastY, drawable.getIntrinsicHeight() - frameRect.bottom));
                frameRect.offset(dx, dy);
                lastX = point[0];
                lastY = point[1];
                onFrameChanged();
                return true;
            default:
                return true;
        }
    }

    /** The frame's corner within a finger's reach of the point (0 top left, then clockwise), or -1. */
    private int cornerAt(float x, float y) {
        // The 24dp reach is converted to image pixels; corners are tried in order, so the first
        // one within reach wins when they lie close together.
        float reach = inverse.mapRadius(24 * getResources().getDisplayMetrics().density);
        float[] xs = {frameRect.left, frameRect.right, frameRect.right, frameRect.left};
        float[] ys = {frameRect.top, frameRect.top, frameRect.bottom, frameRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) <= reach && Math.abs(y - ys[i]) <= reach) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the held corner to the point, keeping the frame at least a finger wide. */
    private void resize(float x, float y) {
        // Each edge stays at least 48dp, in image pixels, from the opposite edge. Example: with
        // min 100 and bottom 500, dragging a top corner to y 450 sets top to 400.
        float min = inverse.mapRadius(48 * getResources().getDisplayMetrics().density);
        if (corner == 0 || corner == 3) {
            frameRect.left = Math.min(x, frameRect.right - min);
        } else {
            frameRect.right = Math.max(x, frameRect.left + min);
        }
        if (corner < 2) {
            frameRect.top = Math.min(y, frameRect.bottom - min);
        } else {
            frameRect.bottom = Math.max(y, frameRect.top + min);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF shown = new RectF(frameRect);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(shown, framePaint);
    }
}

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
 * width over height; dragging inside the frame moves it.
 */
public class CropImageView extends AppCompatImageView {
    private final RectF frameRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix inverse = new Matrix();
    private float ratio;
    private FrameChangeListener frameChangeListener;
    private float lastX;
    private float lastY;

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
        if (drawable == null || !getImageMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                return frameRect.contains(point[0], point[1]);
            case MotionEvent.ACTION_MOVE:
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

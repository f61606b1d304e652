package com.torvetec.module.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A background image with images pasted over it. With gestures enabled the selected pasted image
 * follows a drag and a pinch; a touch selects the top pasted image under the finger, and with
 * auto select a newly pasted image is selected at once. removeAllViews removes the pasted images
 * and keeps the background.
 */
public class ImagePasteLayout extends FrameLayout {

    private ImageView backgroundImage;
    private View selected;
    private boolean enableGesture;
    private boolean enableAutoSelect;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;

    public ImagePasteLayout(Context context) {
        this(context, null);
    }

    public ImagePasteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (selected != null) {
                    float scale = selected.getScaleX() * detector.getScaleFactor();
                    selected.setScaleX(scale);
                    selected.setScaleY(scale);
                }
                return true;
            }
        });
    }

    public void setBackgroundImage(ImageView imageView) {
        if (backgroundImage != null) {
            super.removeView(backgroundImage);
        }
        backgroundImage = imageView;
        super.addView(imageView, 0);
    }

    public void setBackgroundImage(Drawable drawable) {
        backgroundImage.setImageDrawable(drawable);
    }

    public ImageView getBackgroundImage() {
        return backgroundImage;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setEnableAutoSelect(boolean enable) {
        enableAutoSelect = enable;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (enableAutoSelect && child != backgroundImage) {
            selected = child;
        }
    }

    @Override
    public void removeAllViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != backgroundImage) {
                super.removeView(child);
            }
        }
        selected = null;
    }

    /**
     * The layout as shown, within the background picture's rectangle, drawn into a new bitmap of its size.
     */
    public Bitmap getDrawBitmap() {
        return drawPictureArea(this, backgroundImage);
    }

    /**
     * Draws the layout, within the rectangle that the picture view shows its picture in (clipped to the view's own
     * bounds), into a new bitmap of that size.
     */
    public static Bitmap drawPictureArea(View layout, ImageView pictureView) {
        RectF shown = new RectF(0, 0, layout.getWidth(), layout.getHeight());
        Drawable picture = pictureView == null ? null : pictureView.getDrawable();
        if (picture != null) {
            RectF bounds = new RectF(picture.getBounds());
            pictureView.getImageMatrix().mapRect(bounds);
            bounds.offset(pictureView.getLeft() + pictureView.getPaddingLeft(),
                    pictureView.getTop() + pictureView.getPaddingTop());
            shown.intersect(bounds);
            shown.intersect(pictureView.getLeft(), pictureView.getTop(), pictureView.getRight(), pictureView.getBottom());
        }
        Rect area = new Rect();
        shown.round(area);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, area.width()), Math.max(1, area.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-area.left, -area.top);
        layout.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableGesture;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                View hit = findPastedViewAt(event.getX(), event.getY());
                if (hit != null) {
                    selected = hit;
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    selected.setTranslationX(selected.getTranslationX() + event.getX() - lastX);
                    selected.setTranslationY(selected.getTranslationY() + event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            default:
                break;
        }
        return true;
    }

    private View findPastedViewAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == backgroundImage) {
                continue;
            }
            RectF bounds = new RectF(0, 0, child.getWidth(), child.getHeight());
            child.getMatrix().mapRect(bounds);
            bounds.offset(child.getLeft(), child.getTop());
            if (x >= bounds.left && x < bounds.right && y >= bounds.top && y < bounds.bottom) {
                return child;
            }
        }
        return null;
    }
}

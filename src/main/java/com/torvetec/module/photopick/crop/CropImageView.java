/*
 * Shows an image with a dimmed overlay. Over it sit a clear crop rectangle, a thirds grid and four
 * corner handles. Dragging a corner resizes the rectangle; dragging inside it moves it. cropRect
 * is kept in the drawable's own pixel coordinates. Touches are mapped into that space through the
 * inverted image matrix, and onDraw applies the image matrix so the overlay lines up with the
 * picture. updateCropRect sizes and centres the rectangle for a new image, keeping it at
 * aspectRatio when that is non-zero. Every user change is reported to listener, and the four edges
 * survive instance-state save and restore.
 */
package com.torvetec.module.photopick.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 裁剪图片的ImageView
 */
class CropImageView extends AppCompatImageView {

    /**
     * Field initializers run only after the superclass constructor returns, so any override called
     * from that constructor sees this as null. Hence the null checks in setImageDrawable,
     * setImageResource, updateCropRect and setAspectRatio.
     */
    private RectF cropRect = new RectF();//裁剪区域矩形
    /**
     * On ACTION_DOWN this first holds the square hit box around the finger. It is then reused to
     * hold cropRect for the inside test.
     */
    private RectF touchRect = new RectF();//在图像框上边界的坐标系中保存触摸位置和所有相关手柄/框矩形
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//自定义绘画
    /**
     * Shared scratch space: it holds nine matrix values or one mapped point (the first two
     * entries) at a time.
     */
    private float[] pointBuffer = new float[16];//用于协助绘制的临时缓冲区
    /**
     * Inverted image matrix, computed on ACTION_DOWN and reused for every ACTION_MOVE of the same
     * gesture.
     */
    private Matrix inverseMatrix = new Matrix();//临时矩阵
    /**
     * Odd modes are top corners and even modes are bottom corners; 1 and 2 are left, 3 and 4 are
     * right. The flip arithmetic after each drag relies on this numbering.
     */
    private int dragMode = 0;//拖动模式。 0 = 无，1 = 左上，2 = 左下，3 = 右上，4 = 右下
    private boolean moving = false;//我们是否正在移动裁剪矩形
    private float lastX = 0, lastY = 0;//最后的触摸坐标
    /**
     * Width divided by height; with 2, the rectangle is twice as wide as tall.
     */
    private float aspectRatio = 0; //裁剪长宽比例，0表示自由裁剪
    private float[] gridLines;//裁剪网格
    private float strokeWidth;//线的宽度、像素单位
    /**
     * Both sizes are in screen pixels. Drawing divides them by the image scale, so they keep their
     * on-screen size at any zoom.
     */
    private float handleRadius;//处理半径像素单位
    private CropListener listener;//裁剪矩形变化的监听
    private PorterDuffXfermode clearMode;//重叠模式

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        handleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        paint.setStrokeCap(Paint.Cap.ROUND);
        gridLines = new float[16];
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // Does nothing yet unless a drawable is already set.
        updateCropRect();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            // A non-empty rectangle that still fits the image is kept, so relayout does not reset
            // the user's crop.
            updateCropRect();
        }
        return changed;
    }

    /**
     * @param ratio  图片宽高比例，0表示自由裁剪，1表示正方形裁剪，[0,1]表示宽度比较小的宽高比例，[1,∞]表示宽度比较大的宽高比例
     */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        if (cropRect != null) {
            Drawable drawable = getDrawable();
            // With no drawable or an empty rectangle there is nothing to adjust, so the full
            // default rectangle is computed instead.
            if (cropRect.width() == 0 || cropRect.height() == 0 || drawable == null) {
                //裁剪区域尚未计算，重新计算
                updateCropRect();
            } else {
                // Free mode leaves the current rectangle as it is; this early return also skips
                // invalidate.
                if (ratio == 0) {
                    return;
                }
                //显示从左上角开始计算比例
                float newRight = cropRect.right;
                // Keeps left, top and right, and derives the height from the width. Example: rect
                // 0,0,400,300 with ratio 2 gives bottom 0 + 400/2 = 200.
                float newBottom = (newRight - cropRect.left) / ratio + cropRect.top;
                // If the new bottom would pass the image, keep the bottom and derive the width
                // instead. Example on a 400x600 image: rect 0,0,400,300 with ratio 0.5 gives
                // bottom 800. So bottom stays 300 and right becomes 0 + 300*0.5 = 150.
                if (newBottom > drawable.getIntrinsicHeight()) {
                    newBottom = cropRect.bottom;
                    newRight = cropRect.left + (newBottom - cropRect.top) * ratio;
                }
                cropRect.right = newRight;
                cropRect.bottom = newBottom;
            }
            invalidate();
        }
    }

    public RectF getCropRect() {
        // A copy, in image pixel coordinates; changing it does not move the overlay.
        return new RectF(cropRect);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (cropRect != null) {
            // Emptied so updateCropRect builds a fresh rectangle for the new image, rather than
            // keeping one that merely fits.
            cropRect.setEmpty();
        }
        updateCropRect();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (cropRect != null) {
            cropRect.setEmpty();
        }
        updateCropRect();
    }

    /**
     * 更新CropRect的坐标
     */
    private void updateCropRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || cropRect == null) {
            return;
        }
        //根据图片大小，我们决定使用尽可能大的边界
        float picWidth = drawable.getIntrinsicWidth();
        // Drawables without an intrinsic size report -1, so the bounds are used instead.
        if (picWidth < 0) {
            picWidth = drawable.getBounds().width();
        }
        float picHeight = drawable.getIntrinsicHeight();
        if (picHeight < 0) {
            picHeight = drawable.getBounds().height();
        }
        // Keeps an existing non-empty rectangle that fits inside the image.
        if (cropRect.width() != 0
                && cropRect.height() != 0
                && cropRect.width() <= picWidth
                && cropRect.height() <= picHeight) {
            return;
        }
        if (aspectRatio == 0) {
            cropRect.left = 0;
            cropRect.right = picWidth;
            cropRect.top = 0;
            cropRect.bottom = picHeight;
        } else {
            // Picks the largest rectangle with the ratio that fits. Example: a 400x600 image at
            // ratio 1 gives 400/1 = 400 < 600, so 400x400. On a 600x400 image, 600 >= 400, so
            // height 400 and width 400.
            if (picWidth / aspectRatio < picHeight) {
                cropRect.left = 0;
                cropRect.right = picWidth;
                cropRect.top = 0;
                cropRect.bottom = picWidth / aspectRatio;
            } else {
                cropRect.top = 0;
                cropRect.bottom = picHeight;
                cropRect.left = 0;
                cropRect.right = picHeight * aspectRatio;
            }
        }
        // Centres it. For the 400x600 case the offset is (0, 100).
        cropRect.offset(picWidth / 2 - cropRect.width() / 2, picHeight / 2 - cropRect.height() / 2);
        if (listener != null) {
            listener.onCropRectChanged(cropRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return super.onTouchEvent(event);
        }
        // Same size fallback as updateCropRect; this size also bounds drags.
        float picWidth = drawable.getIntrinsicWidth();
        if (picWidth < 0) {
            picWidth = drawable.getBounds().width();
        }
        float picHeight = drawable.getIntrinsicHeight();
        if (picHeight < 0) {
            picHeight = drawable.getBounds().height();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Matrix transform = getImageMatrix();
            // Hit box side is 3 × handleRadius in screen pixels, scaled into image pixels by the
            // larger inverse scale. Example: handleRadius 30 px with the image shown at half size
            // gives inverse scale 2, so a 180 px box.
            float padding = handleRadius * 3;
            float mx = 1;
            inverseMatrix.reset();
            if (transform != null) {
                transform.invert(inverseMatrix);
                inverseMatrix.getValues(pointBuffer);
                mx = Math.max(pointBuffer[Matrix.MSCALE_Y], pointBuffer[Matrix.MSCALE_X]);
                padding *= mx;
            }
            // Padding is subtracted because the image matrix applies inside the padded content
            // area, matching the translate in onDraw.
            pointBuffer[0] = event.getX() - getPaddingLeft();
            pointBuffer[1] = event.getY() - getPaddingTop();
            inverseMatrix.mapPoints(pointBuffer);
            float x = pointBuffer[0];
            float y = pointBuffer[1];
            lastX = x;
            lastY = y;
            Log.d("CropImageView", "onTouchEvent: " + x + " " + y);
            setTouchRect(x, y, padding);
            // Several corners can fall inside the hit box when the rectangle is small. The last
            // matching assignment wins, and the checking order depends on which half of the image
            // was touched.
            if (x < picWidth / 2.0f) {
                dragMode = touchRect.contains(cropRect.left, cropRect.top) ? 1 :
                        0;
                dragMode = touchRect.contains(cropRect.left, cropRect.bottom) ? 2 :
                        dragMode;
                dragMode = touchRect.contains(cropRect.right, cropRect.top) ? 3 :
                        dragMode;
                dragMode = touchRect.contains(cropRect.right,
                        cropRect.bottom) ? 4 : dragMode;
            } else {
                dragMode = touchRect.contains(cropRect.right, cropRect.top) ? 3 :
                        0;
                dragMode = touchRect.contains(cropRect.right,
                        cropRect.bottom) ? 4 : dragMode;
                dragMode = touchRect.contains(cropRect.left, cropRect.top) ? 1 :
                        dragMode;
                dragMode = touchRect.contains(cropRect.left, cropRect.bottom) ? 2 :
                        dragMode;
            }
            // Consuming ACTION_DOWN makes the view receive the rest of the gesture.
            if (dragMode > 0) {
                return true;
            }
            //尚未触摸处理程序、检查裁剪矩形
            touchRect.set(cropRect);
            // No handle was hit, so a touch inside the rectangle starts a move instead.
            moving = touchRect.contains(x, y);
            if (moving) {
                return true;
            }
        } else if (dragMode > 0 || moving) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                pointBuffer[0] = event.getX() - getPaddingLeft();
                pointBuffer[1] = event.getY() - getPaddingTop();
                inverseMatrix.mapPoints(pointBuffer);
                float x = pointBuffer[0];
                float y = pointBuffer[1];
                if (moving) {
                    float deltaX = x - lastX;
                    float deltaY = y - lastY;
                    // Each delta is clamped so the whole rectangle stays inside the image without
                    // changing size. Example: left 10 with deltaX -25 becomes deltaX -10, so left
                    // ends at 0.
                    if (cropRect.left + deltaX < 0) {
                        deltaX = 0 - cropRect.left;
                    }
                    if (cropRect.right + deltaX > picWidth) {
                        deltaX = picWidth - cropRect.right;
                    }
                    if (cropRect.top + deltaY < 0) {
                        deltaY = 0 - cropRect.top;
                    }
                    if (cropRect.bottom + deltaY > picHeight) {
                        deltaY = picHeight - cropRect.bottom;
                    }
                    cropRect.offset(deltaX, deltaY);
                    lastX = x;
                    lastY = y;
                    if (listener != null) {
                        listener.onCropRectChanged(cropRect);
                    }
                    invalidate();
                    return true;
                }
                // For a resize, the finger position is clamped to the image first, so no edge can
                // leave it.
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                if (x > picWidth) {
                    x = picWidth;
                }
                if (y > picHeight) {
                    y = picHeight;
                }
                // In free mode the dragged corner follows the finger. With a ratio, the top or
                // bottom edge follows the finger and the left or right edge is derived from the
                // height × ratio, while the opposite edge stays fixed.
                switch (dragMode) {
                    case 1:
                        cropRect.top = y;
                        if (aspectRatio == 0) {
                            cropRect.left = x;
                        } else {
                            // Example: right 400, bottom 300, ratio 2 and finger y 50 give height
                            // 250 and leftEdge 400 - 500 = -100. That is clamped to left 0, and
                            // top becomes 300 - 400/2 = 100.
                            float leftEdge = cropRect.right - (cropRect.bottom - cropRect.top) * aspectRatio;
                            // leftEdge exceeds right only when the height is negative, meaning the
                            // top was dragged below the bottom; the width then collapses to zero.
                            if (leftEdge > cropRect.right) {
                                cropRect.left = cropRect.right;
                            } else if (leftEdge < 0) {
                                cropRect.left = 0;
                                cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left) / aspectRatio;
                            } else {
                                cropRect.left = leftEdge;
                            }
                        }
                        break;
                    case 2:
                        cropRect.bottom = y;
                        if (aspectRatio == 0) {
                            cropRect.left = x;
                        } else {
                            float leftEdge = cropRect.right - (cropRect.bottom - cropRect.top) * aspectRatio;
                            if (leftEdge > cropRect.right) {
                                cropRect.left = cropRect.right;
                            } else if (leftEdge < 0) {
                                cropRect.left = 0;
                                cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left) / aspectRatio;
                            } else {
                                cropRect.left = leftEdge;
                            }
                        }
                        break;
                    case 3:
                        cropRect.top = y;
                        if (aspectRatio == 0) {
                            cropRect.right = x;
                        } else {
                            // Mirror of the left-corner rule, clamped at picWidth instead of 0.
                            float rightEdge = cropRect.left + (cropRect.bottom - cropRect.top) * aspectRatio;
                            if (rightEdge < cropRect.left) {
                                cropRect.right = cropRect.left;
                            } else if (rightEdge > picWidth) {
                                cropRect.right = picWidth;
                                cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left) / aspectRatio;
                            } else {
                                cropRect.right = cropRect.left + (cropRect.bottom - cropRect.top) * aspectRatio;
                            }
                        }
                        break;
                    case 4:
                        cropRect.bottom = y;
                        if (aspectRatio == 0) {
                            cropRect.right = x;
                        } else {
                            float rightEdge = cropRect.left + (cropRect.bottom - cropRect.top) * aspectRatio;
                            if (rightEdge < cropRect.left) {
                                cropRect.right = cropRect.left;
                            } else if (rightEdge > picWidth) {
                                cropRect.right = picWidth;
                                cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left) / aspectRatio;
                            } else {
                                cropRect.right = rightEdge;
                            }
                        }
                        break;
                }
                // When the dragged edge crosses the opposite one, the mode switches to the
                // mirrored corner so the finger keeps holding the same physical edge after sort.
                // Left/right swaps 1↔3 and 2↔4; top/bottom swaps 1↔2 and 3↔4. With a ratio, left
                // and right are already clamped to each other above.
                if (cropRect.left > cropRect.right && aspectRatio == 0) {
                    dragMode = dragMode > 2 ? dragMode - 2 : dragMode + 2;
                }
                if (cropRect.top > cropRect.bottom) {
                    dragMode = dragMode % 2 == 0 ? dragMode - 1 : dragMode + 1;
                }
                // Restores left <= right and top <= bottom after any crossing.
                cropRect.sort();
                if (listener != null) {
                    listener.onCropRectChanged(cropRect);
                }
                invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The gesture state is cleared only on ACTION_UP.
                moving = false;
                dragMode = 0;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setTouchRect(float cx, float cy, float size) {
        // A square of side size centred on the touch point.
        float hs = size / 2.0f;
        touchRect.left = cx - hs;
        touchRect.right = cx + hs;
        touchRect.top = cy - hs;
        touchRect.bottom = cy + hs;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable imageDrawable = getDrawable();
        if (imageDrawable == null) {
            return;
        }
        Matrix transformMatrix = getImageMatrix();
        float floatScale = 1;

        // With no matrix and no padding, image pixels equal view pixels, so the overlay is drawn
        // directly.
        if (transformMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
            drawOverlay(canvas, floatScale);
        } else {
            // The separate layer confines the CLEAR mode in drawOverlay to the overlay, so cutting
            // the crop hole does not erase the image drawn by super.onDraw.
            int drawableSaveCount = canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            // Mirrors ImageView's own cropToPadding clipping so the overlay stops where the image
            // does.
            if (getCropToPadding()) {
                int scrollX = getScrollX();
                int scrollY = getScrollY();
                canvas.clipRect(scrollX + getPaddingLeft(),
                        scrollY + getPaddingTop(),
                        scrollX + getRight() - getLeft() - getPaddingRight(),
                        scrollY + getBottom() - getTop() - getPaddingBottom());
            }
            // Applies the same padding offset and image matrix as the picture, so cropRect in
            // image pixels lands on the right screen pixels.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (transformMatrix != null) {
                canvas.concat(transformMatrix);
                transformMatrix.getValues(pointBuffer);
                // The larger axis scale is passed on so stroke and handle sizes can be divided by
                // it. Example: scale 0.5 and a 6 px stroke give 12 image pixels, which show as 6
                // on screen.
                floatScale = Math.max(pointBuffer[Matrix.MSCALE_X], pointBuffer[Matrix.MSCALE_Y]);
                drawOverlay(canvas, floatScale);
            } else {
                drawOverlay(canvas, floatScale);
            }
            canvas.restoreToCount(drawableSaveCount);
        }
    }

    private void drawOverlay(Canvas canvas, float matrixScale) {
        paint.setStyle(Paint.Style.FILL);
        int overlayColor = Color.parseColor("#66000000");
        paint.setColor(overlayColor);
        // Dims the whole image; the CLEAR rect below then removes the dim only inside cropRect.
        canvas.drawRect(0, 0, getDrawable().getIntrinsicWidth(),
                getDrawable().getIntrinsicHeight(), paint);
        paint.setXfermode(clearMode);
        canvas.drawRect(cropRect, paint);
        paint.setXfermode(null);
        paint.setColor(Color.parseColor("#99f5a623"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth / matrixScale);
        canvas.drawRect(cropRect, paint);
        paint.setStrokeWidth(1);
        // Lines at thirds, stored as four x0,y0,x1,y1 segments: two horizontal, then two vertical.
        // Example: rect 0,0,300,600 gives horizontals at y 200 and 400 and verticals at x 100 and
        // 200.
        float gridWidth = cropRect.width() / 3.0f;
        float gridHeight = cropRect.height() / 3.0f;
        gridLines[0] = cropRect.left;
        gridLines[1] = cropRect.top + gridHeight;
        gridLines[2] = cropRect.right;
        gridLines[3] = cropRect.top + gridHeight;
        gridLines[4] = cropRect.left;
        gridLines[5] = cropRect.bottom - gridHeight;
        gridLines[6] = cropRect.right;
        gridLines[7] = cropRect.bottom - gridHeight;
        gridLines[8] = cropRect.left + gridWidth;
        gridLines[9] = cropRect.top;
        gridLines[10] = cropRect.left + gridWidth;
        gridLines[11] = cropRect.bottom;
        gridLines[12] = cropRect.right - gridWidth;
        gridLines[13] = cropRect.top;
        gridLines[14] = cropRect.right - gridWidth;
        gridLines[15] = cropRect.bottom;
        paint.setColor(Color.WHITE);
        canvas.drawLines(gridLines, paint);
        paint.setColor(Color.parseColor("#f5a623"));
        paint.setStyle(Paint.Style.FILL);
        // With FILL style, the stroke width only serves to derive the circle radius. The radius is
        // half of handleRadius on screen, i.e. 5dp.
        paint.setStrokeWidth(handleRadius / matrixScale);
        float hs = paint.getStrokeWidth() / 2;
        canvas.drawCircle(cropRect.left, cropRect.top, hs, paint);
        canvas.drawCircle(cropRect.left, cropRect.bottom, hs, paint);
        canvas.drawCircle(cropRect.right, cropRect.top, hs, paint);
        canvas.drawCircle(cropRect.right, cropRect.bottom, hs, paint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the four edges are saved; aspectRatio and listener are not.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.left = cropRect.left;
        ss.right = cropRect.right;
        ss.top = cropRect.top;
        ss.bottom = cropRect.bottom;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Written back as they were. A later setImageDrawable or setImageResource empties the
        // rectangle and recomputes it.
        cropRect.left = ss.left;
        cropRect.top = ss.top;
        cropRect.right = ss.right;
        cropRect.bottom = ss.bottom;
        if (listener != null) {
            listener.onCropRectChanged(cropRect);
        }
        invalidate();
    }

    /**
     * Receives the live cropRect, not a copy, so a listener that keeps it sees later changes.
     */
    public interface CropListener {
        void onCropRectChanged(RectF cropRect);
    }

    private static class SavedState extends BaseSavedState {

        /**
         * Rebuilds the state through the Parcel constructor below.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        float left, top, right, bottom;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Read order must match the write order in writeToParcel: left, top, right, bottom.
            left = in.readFloat();
            top = in.readFloat();
            right = in.readFloat();
            bottom = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(left);
            out.writeFloat(top);
            out.writeFloat(right);
            out.writeFloat(bottom);
        }
    }
}

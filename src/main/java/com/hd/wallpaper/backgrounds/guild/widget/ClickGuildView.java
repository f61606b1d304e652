/*
 * FrameLayout that fills its whole area with a mask color and clears a rounded-rectangle hole at a
 * chosen position. It draws optional tip text below the hole and places an optional guide view
 * over the hole's lower edge. setMaskView sets the hole, and most setters post a redraw. When a
 * guide view is set, the first draws instead play a clearing circle that shrinks down to the hole,
 * and all touches are consumed until it ends. After that, touches are reported to a
 * MaskClickListener as inside or outside the hole, and the guide view is added, positioned once
 * laid out, and faded in.
 */
package com.hd.wallpaper.backgrounds.guild.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ClickGuildView extends FrameLayout {

    /***
     * 强制屏幕刷新率为60fps，方便动画效果。根据自己情况决定是否需要
     */
    private static final boolean FORCE_FRESH_RATE_60 = true;
    /**
     * 动画默认 没有初始化的默认值
     */
    private static final int ANIM_ANIM_NOT_INTI = -1;
    //中间圆的动画半径
    private int mAnimRadius = -1;
    private final long mAnimDuration = 300l;
    //中间圆的动画步长
    private int mAnimStep = 0;

    /**
     * True only while a guide view is set; without one the circle animation is skipped entirely.
     */
    private boolean mAnimEnable = false;

    private MaskClickListener mListener;
    private Paint mPaint;
    private Rect mBackGroundRect;
    private RectF mMaskAreaRectF;
    //遮挡物真实坐标
    private int mX = -1;
    private int mY = -1;
    //遮挡区域宽(直径)
    private int mWidth = 0;
    private int mHeight = 0;
    private Point mAnimateOffsetPoint;

    private PorterDuffXfermode mMode;
    //中间区域圆角半径
    private int mRadius = 0;
    private int mColorMaskBg = Color.parseColor("#cd000000");
    private int mColorMaskTips = Color.WHITE;
    private String mTips;
    //按下的坐标，用来判断点击区域
    private Point mClickPoint;
    private int mTipsTextSize = 0;

    private View mChickAnimView;
    private FrameLayout.LayoutParams mChickAnimImageLp;

    /**
     * Set once the guide view has been positioned and faded in, so addClickAnimView leaves it
     * alone; cleared when a new guide view is set.
     */
    private boolean mChickAnimImageLocalHadSet = false;

    public ClickGuildView(Context context) {
        super(context);
        init();
    }

    public ClickGuildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickGuildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackGroundRect = new Rect();
        mMaskAreaRectF = new RectF();
        mAnimateOffsetPoint = new Point();
        mMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mClickPoint = new Point();
        mTipsTextSize = sp2px(14);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This call can also set up the animation if no draw has done so yet.
        if (shouldPlayAnimate()) {
            //如果正在播放动画，拦截点击事件。
            return true;
        }
        if (null == mListener) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mClickPoint.x = (int) event.getX();
                mClickPoint.y = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Reports true only when the touch both went down and came up inside the hole; the
                // stored point is replaced by the up position to test the second condition.
                // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming
                // here.
                if (mMaskAreaRectF.contains(mClickPoint.x, mClickPoint.y)) {
                    mClickPoint.x = (int) event.getX();
                    mClickPoint.y = (int) event.getY();
                    mListener.onClick(mMaskAreaRectF.contains(mClickPoint.x, mClickPoint.y));
                } else {
                    mListener.onClick(false);
                }
                break;
        }
        return true;
    }

    /**
     * 绘制透明区域
     *
     * @param canvas canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setMaskView gives a non-negative origin and a positive size; for
        // example, x=10 widened by 8 dp at density 3 (23 px) gives mX=-13 and no mask.
        if (mX < 0 || mY < 0 || mWidth <= 0 || mHeight <= 0) {
            return;
        }
        final boolean shouldPlayAnimate = shouldPlayAnimate();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(mColorMaskBg);
        mBackGroundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        //绘制背景
        mPaint.setXfermode(null);
        canvas.drawRect(mBackGroundRect, mPaint);
        if (shouldPlayAnimate) {
            //绘制圆形动画
            mPaint.setXfermode(mMode);
            // Both shapes clear pixels: the circle is the shrinking animated hole, and the rounded
            // rectangle keeps the target hole open beneath it.
            canvas.drawCircle(mMaskAreaRectF.centerX(), mMaskAreaRectF.centerY(), mAnimRadius, mPaint);
            canvas.drawRoundRect(mMaskAreaRectF, mRadius, mRadius, mPaint);
            mPaint.setXfermode(null);
            //缩小
            mAnimRadius = Math.max(0, mAnimRadius - mAnimStep);
            postInvalidate();
            return;
        }
        mPaint.setXfermode(mMode);
        canvas.drawRoundRect(mMaskAreaRectF, mRadius, mRadius, mPaint);
        mPaint.setXfermode(null);

        //绘制 tips
        if (!TextUtils.isEmpty(mTips)) {
            mPaint.setColor(mColorMaskTips);
            mPaint.setTextSize(mTipsTextSize);

            float textWidth = mPaint.measureText(mTips);
            // Text is centered on the hole and shifted by the offset point. The baseline sits 56
            // dp below the hole bottom minus one text size; for example, bottom 500, size 41 and
            // 167 px for 56 dp give 626.
            float tx = mMaskAreaRectF.centerX() - (int) (textWidth / 2f) + mAnimateOffsetPoint.x;
            float ty = mMaskAreaRectF.bottom - mTipsTextSize + dp2px(56) + mAnimateOffsetPoint.y;
            canvas.drawText(mTips, tx, ty, mPaint);
        }
        addClickAnimView();
    }


    public void setOnClickMaskListener(MaskClickListener listener) {
        this.mListener = listener;
    }

    public void setMaskTips(String maskTips) {
        this.mTips = maskTips;
        postInvalidate();
    }

    public void setMaskTipsTextSizeSP(int maskTipsTextSize) {
        int sizePx = sp2px(maskTipsTextSize);
        setMaskTipsTextSizePX(sizePx);
    }

    public void setMaskTipsTextSizePX(int maskTipsTextSize) {
        this.mTipsTextSize = maskTipsTextSize;
        postInvalidate();
    }


    public void setMaskView(int x, int y, int w, int h, int radius) {
        setMaskView(x, y, w, h, null, null, radius);
    }

    /**
     * 设置透明区域的surface
     *
     * @param x            区域左上角的x轴
     * @param y            区域左上角的y轴
     * @param w            透明区域宽
     * @param h            透明区域高
     * @param radius       圆角大小
     * @param offsetPoint  偏移量 x添加 负数向左移动
     * @param offsetValues 偏移量 四周扩散
     */
    public void setMaskView(int x, int y, int w, int h, Rect offsetValues, Point offsetPoint, int radius) {
        // offsetValues, in dp, widen the hole on each side, while offsetPoint, also in dp, only
        // moves the tips and the guide view. For example, x=100 and w=300 with 4 dp left and right
        // at density 2 (7 px each) give mX=93 and mWidth=314.
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if (null != offsetValues) {
            left = dp2px(offsetValues.left);
            top = dp2px(offsetValues.top);
            right = dp2px(offsetValues.right);
            bottom = dp2px(offsetValues.bottom);
        }
        int offsetX = 0;
        int offsetY = 0;
        if (null != offsetPoint) {
            offsetX = dp2px(offsetPoint.x);
            offsetY = dp2px(offsetPoint.y);
        }
        //x - left 配合左浮动
        this.mX = x - left;
        this.mY = y - top;
        this.mWidth = w + left + right;
        this.mHeight = h + top + bottom;
        this.mRadius = Math.max(radius, 0);
        mMaskAreaRectF.set(mX, mY, mX + mWidth, mY + mHeight);
        mAnimateOffsetPoint.set(offsetX, offsetY);
        postInvalidate();
    }

    public void setBackgroundMask(int colorMaskArgb) {
        this.mColorMaskBg = colorMaskArgb;
        mPaint.setColor(colorMaskArgb);
        postInvalidate();
    }

    public void setMaskColor(int colorTips) {
        this.mColorMaskTips = colorTips;
        postInvalidate();
    }

    //设置引导 图片
    public void setClickAnimImage(View animImage, FrameLayout.LayoutParams params) {
        // A previous guide view is removed only if it is this layout's child; passing null turns
        // the animation off.
        if (null != mChickAnimView && mChickAnimView.getParent() == this) {
            //发现已经添加过child，移除
            removeView(mChickAnimView);
        }
        mChickAnimView = animImage;
        mChickAnimImageLp = params;
        mChickAnimImageLocalHadSet = false;
        mAnimEnable = null != animImage;
    }

    private boolean shouldPlayAnimate() {
        if (!mAnimEnable) {
            //不支持播放动画，直接返回不可播放
            return false;
        }
        // The first call with a guide view computes the start radius and step; after that this
        // returns true while the radius is above 0. Nothing resets mAnimRadius to -1, so the
        // circle plays at most once per instance.
        if (mAnimRadius == ANIM_ANIM_NOT_INTI) {
            //动画还是初始状态
            createAnimDate();
            return true;
        }
        return mAnimRadius > 0;
    }

    private void createAnimDate() {
        //缩放的情况 步长为 (半径sr - er)/ duration * per_duration
        //固定动画时长为 300ms
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Start radius is the larger distance from the hole center to the right or bottom edge; a
        // 1080x1920 view centered at (540, 400) gives 1520. With integer division, 300/16 = 18 and
        // 1520/18 = 84 px per step, so the circle reaches 0 after 19 frames.
        mAnimRadius = (int) Math.max(w - mMaskAreaRectF.centerX(), h - mMaskAreaRectF.centerY());
        final long per = FORCE_FRESH_RATE_60 ? 16 : 8;
        mAnimStep = (int) (mAnimRadius / (mAnimDuration / per) + 0.5f);
    }

    private void addClickAnimView() {
        if (null == mChickAnimView || mChickAnimImageLocalHadSet) {
            return;
        }
        //child must be 1 but check it
        if (getChildCount() == 0) {
            if (null == mChickAnimImageLp) {
                mChickAnimImageLp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
            addView(mChickAnimView, mChickAnimImageLp);
        }
        //必须等待 image 布局完成
        int w = mChickAnimView.getWidth();
        int h = mChickAnimView.getHeight();
        // Before the guide view is laid out its size is 0; the method returns and tries again on a
        // later draw.
        if (w == 0 || h == 0) {
            return;
        }
        FrameLayout.LayoutParams lp = (LayoutParams) mChickAnimView.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.START;
        // Centered horizontally on the hole, with its upper three quarters above the hole bottom,
        // both shifted by the offset point; a hole from 93 to 407 with bottom 500 and a 100x80
        // view give leftMargin 200 and topMargin 440.
        lp.leftMargin = (int) ((mMaskAreaRectF.left + mMaskAreaRectF.right - w) / 2f) + mAnimateOffsetPoint.x;
        lp.topMargin = (int) (mMaskAreaRectF.bottom - h * 3 / 4);
        lp.topMargin += mAnimateOffsetPoint.y;
        mChickAnimView.setLayoutParams(lp);
        //添加动画效果
        mChickAnimView.setAlpha(0f);
        mChickAnimView.animate().alpha(1f).setDuration(200).start();
        mChickAnimImageLocalHadSet = true;
    }

    public interface MaskClickListener {
        void onClick(boolean areaClick);
    }

    /**
     * Convert Device density independent pixels to actual device pixels.
     */
    private static int dp2px(int value) {
        // Uses the system display density, not this view's context, and subtracts 0.5 before
        // truncating; 56 dp at density 3 gives 167.5, so 167 px, and -8 dp gives -24 px.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        float dpVal = value * scale;
        return (int) (dpVal - 0.5f);
    }

    private static int sp2px(int sp) {
        int value = 0;
        // Same conversion using the scaled density, so the font scale applies; 14 sp at 3.0 gives
        // 41 px.
        float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        float spVal = sp * scale;
        value = (int) (spVal - 0.5f);
        return value;
    }
}

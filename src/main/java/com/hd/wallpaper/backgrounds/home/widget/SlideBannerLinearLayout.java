package com.hd.wallpaper.backgrounds.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Holds a horizontal list inside the vertical feed: while a finger moves on it mainly sideways,
 * the parents leave the touch events to it.
 */
public class SlideBannerLinearLayout extends LinearLayout {
    private float downX;
    private float downY;

    public SlideBannerLinearLayout(Context context) {
        super(context);
    }

    public SlideBannerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (getParent() != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY));
        }
        return super.dispatchTouchEvent(ev);
    }
}

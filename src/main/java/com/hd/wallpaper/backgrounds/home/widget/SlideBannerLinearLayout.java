package com.hd.wallpaper.backgrounds.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Holds a horizontal list inside the vertical feed: while a finger is down on it, the parents
 * leave the touch events to it.
 */
public class SlideBannerLinearLayout extends LinearLayout {

    public SlideBannerLinearLayout(Context context) {
        super(context);
    }

    public SlideBannerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            int action = ev.getActionMasked();
            getParent().requestDisallowInterceptTouchEvent(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        }
        return super.dispatchTouchEvent(ev);
    }
}

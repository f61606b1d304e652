/*
 * A RecyclerView that decides on each touch-down whether its parent may intercept the gesture. If
 * the content can scroll left or right, it keeps the gesture; if it cannot scroll horizontally at
 * all, it lets the parent take it. On up or cancel the claim is released, so the next gesture
 * starts fresh.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.torvetec.module.framework.util.log.Logger;

/**
 * 可横向滑动时阻止父 View 拦截触摸事件，不能滑动时交还给父 View
 */

public class HorizontalNestRecyclerView extends RecyclerView {
    private static final String TAG = "HorizontalNestRecyclerView";


    public HorizontalNestRecyclerView(Context context) {
        super(context);
    }

    public HorizontalNestRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalNestRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug(TAG, "down");
                // Checked only on ACTION_DOWN, so the choice holds for the whole gesture; a list
                // at its left end that can still scroll right keeps blocking the parent.
                if (!canScrollHorizontally(-1) && !canScrollHorizontally(1)) {
                    Logger.debug(TAG, "不能滑动");
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.debug(TAG, "up");
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The return value comes from RecyclerView's own handling; this override only sets the
        // parent's intercept flag and consumes nothing itself.
        return super.dispatchTouchEvent(ev);
    }
}

/*
 * ViewPager that turns pages by itself through the self-reposting next task, which startAutoScroll
 * begins. setAutoScrollDurationFactor replaces ViewPager's private scroller with one that scales
 * every scroll duration.
 */
package com.hd.wallpaper.backgrounds.version.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval; the duration factor slows the page
 * change animation.
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 3000;
    private double durationFactor = 1.0;
    private boolean autoScroll;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // The chain stops here without reposting when auto scroll is off or there are fewer
            // than two pages.
            if (!autoScroll || getAdapter() == null || getAdapter().getCount() <= 1) {
                return;
            }
            // Wraps to the first page: with 4 pages, page 3 moves on to 0.
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Clearing the pending post first keeps a repeated call from starting a second chain.
        removeCallbacks(next);
        postDelayed(next, interval);
    }

    public void setInterval(long interval) {
        this.interval = interval;
        if (autoScroll) {
            startAutoScroll();
        }
    }

    public void setAutoScrollDurationFactor(double factor) {
        durationFactor = factor;
        try {
            // Uses reflection on ViewPager's private fields; if they are not found, the exception
            // is swallowed and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The factor is read at each scroll, so a 250 ms page change with factor 2
                    // lasts 500 ms.
                    super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
                }
            });
        } catch (ReflectiveOperationException ignored) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}

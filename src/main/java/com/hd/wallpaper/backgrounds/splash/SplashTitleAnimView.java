/*
 * Text view that fades its alpha from 1 to 0 and back without end, tied to its host activity's
 * lifecycle. The constructor registers an observer on the activity's Lifecycle. ON_CREATE starts
 * the animator, and ON_DESTROY cancels it and unregisters the observer. When the context is not an
 * AppCompatActivity, no observer is added and the text stays static.
 */
package com.hd.wallpaper.backgrounds.splash;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.cs.bd.commerce.util.LogUtils;

public class SplashTitleAnimView extends AppCompatTextView {

    public static final String TAG = "SplashTitleAnimView";
    private ObjectAnimator mAlphaAnim;

    public SplashTitleAnimView(Context context) {
        this(context, null);
    }

    public SplashTitleAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashTitleAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Lifecycle lifecycle = getLifecycle();
        if (lifecycle != null) {
            lifecycle.addObserver(new CusLifeCycleObserver());
        }
    }

    private Lifecycle getLifecycle() {
        Lifecycle lifecycle = null;
        try {
            // The cast throws ClassCastException for any context that is not an AppCompatActivity;
            // the exception is printed and null is returned.
            lifecycle = ((AppCompatActivity) getContext()).getLifecycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lifecycle;
    }

    private void onCreate() {
        startAnim();
    }

    private void onDestroy() {
        stopAnim();
    }


    private void startAnim() {
        mAlphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        // 2000 ms per pass with REVERSE and INFINITE: 2 s fading out, then 2 s fading back in,
        // repeating until cancelled.
        mAlphaAnim.setDuration(2000);
        mAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
        mAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        mAlphaAnim.setInterpolator(new LinearInterpolator());
        mAlphaAnim.start();
    }

    private final class CusLifeCycleObserver implements LifecycleObserver {

        /**
         * If the view is created after the activity has already reached CREATED, the lifecycle
         * registry still delivers ON_CREATE when the observer is added, so the animation starts
         * either way.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            LogUtils.i(TAG, "onCreate");
            SplashTitleAnimView.this.onCreate();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            LogUtils.i(TAG, "onDestroy");
            SplashTitleAnimView.this.onDestroy();
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        }

    }

    private void stopAnim() {
        if (mAlphaAnim != null) {
            mAlphaAnim.cancel();
        }
    }
}

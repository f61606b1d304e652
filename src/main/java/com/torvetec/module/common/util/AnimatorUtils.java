package com.torvetec.module.common.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetec.module.common.R;

/**
 * Pulse animations of guide and button views: the views scale up and back without end, until
 * the returned animator is cancelled.
 */
public class AnimatorUtils {

    private static final float PULSE_SCALE = 1.1f;
    private static final long PULSE_DURATION = 600L;

    public static ValueAnimator createScaleAnimator(float scale, View... views) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, scale);
        animator.setDuration(PULSE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            for (View view : views) {
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Gives a new click-hint image its picture and wrap-content layout params and starts its pulse.
     */
    public static ValueAnimator setupClickAnim(ImageView view) {
        view.setImageResource(R.drawable.placeholder_hand);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return createScaleAnimator(PULSE_SCALE, view);
    }
}

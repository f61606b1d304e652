/*
 * Text view that never responds to touch.
 */
package com.hd.wallpaper.backgrounds.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class UnClickableTextView extends AppCompatTextView {

    public UnClickableTextView(Context context) {
        this(context, null);
    }

    public UnClickableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true reports every touch as handled without passing it on to onTouchEvent. Clicks,
     * links and text selection therefore never fire, and a parent view does not receive these
     * touches in its own onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return true;
    }
}

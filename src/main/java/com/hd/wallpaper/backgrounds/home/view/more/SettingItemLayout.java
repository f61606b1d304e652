/*
 * Builds the row entirely in code. The constructor reads the title from the XML attributes, adds a
 * start-aligned TextView and adds an 8dp oval dot at the end, which stays hidden until
 * showRedPoint(true).
 */
package com.hd.wallpaper.backgrounds.home.view.more;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 设置页的一行：左侧是 android:text 给出的文字，右侧可显示红点
 */
public class SettingItemLayout extends FrameLayout {
    private final View redPoint;

    public SettingItemLayout(Context context) {
        this(context, null);
    }

    public SettingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute array lists only android.R.attr.text, so index 0 is that attribute; with
        // null attrs the title stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView title = new TextView(context);
        title.setText(a.getText(0));
        // A TypedArray must be recycled after its last read and not used afterwards.
        a.recycle();
        title.setTextSize(16);
        title.setTextColor(0xff212121);
        // dp to px: at density 3.0, 16dp becomes 48px, and the cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        titleParams.setMarginStart(padding);
        addView(title, titleParams);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        redPoint = new View(context);
        redPoint.setBackground(dot);
        redPoint.setVisibility(GONE);
        LayoutParams params = new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
        // The end margin is twice the dot size: at density 2.0 the dot is 16px and the margin
        // 32px.
        params.setMarginEnd(size * 2);
        addView(redPoint, params);
    }

    public void showRedPoint(boolean show) {
        redPoint.setVisibility(show ? VISIBLE : GONE);
    }
}

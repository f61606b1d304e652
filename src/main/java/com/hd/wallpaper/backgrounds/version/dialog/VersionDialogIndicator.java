/*
 * Row of dot images marking the current banner page. init adds mCount dots showing the normal
 * image, or none when the count is 1 or less, and selection swaps one dot to the lit image.
 * setCount rebuilds the dots with none lit, so selection must be called again after it.
 */
package com.hd.wallpaper.backgrounds.version.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hd.wallpaper.backgrounds.R;
import com.torvetec.module.framework.util.DensityUtils;

public class VersionDialogIndicator extends LinearLayout {
    private Context mContext;
    /**
     * Defaults to 3, so the constructor builds three dots and lights the first.
     */
    private int mCount = 3;

    public VersionDialogIndicator(Context context) {
        this(context, null);
    }

    public VersionDialogIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        selection(0);
    }

    public void setCount(int count) {
        mCount = count;
        removeAllViews();
        init();
    }

    private void init() {
        // With one page or none no dots are added, so selection then finds no children and
        // returns.
        if (mCount <= 1) {
            return;
        }

        int margin = DensityUtils.dp2px(2F);

        for (int i = 0; i < mCount; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.mipmap.version_dialog_slider_normal);
            imageView.setPadding(margin, 0, margin, 0);
            addView(imageView);
        }
    }

    public void selection(int postion) {
        int count = getChildCount();

        // Positions at or past the dot count are ignored; a negative one lights nothing but resets
        // every dot to normal.
        if (postion >= count) {
            return;
        }

        for (int i = 0; i < count; i++) {
            int resId = R.mipmap.version_dialog_slider_normal;
            if (postion == i) {
                resId = R.mipmap.version_dialog_slider_light;
            }

            View view = getChildAt(i);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            }
        }
    }
}

/*
 * A LinearLayout that inflates the base dialog layout into itself and keeps its top image within a
 * height band while measuring. After the children draw, it cuts a nine-patch mask shape out of a
 * top strip. init loads the mask and both height bounds. setTopImage stores the bitmap that gates
 * the masking. onMeasure clamps the image height, and dispatchDraw erases a strip inset 24 dp from
 * each side and 6.7 dp tall.
 */
package com.hd.wallpaper.backgrounds.version.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.toast.ScreenUtils;
import com.torvetec.module.framework.base.BaseApplication;
import com.torvetec.module.framework.util.DensityUtils;

/**
 * 封装顶部图片高度缩放功能
 */

public class HDWBaseDialogView extends LinearLayout {

    protected ImageView mTopImageView;
    private int mMaxTopImageHeight;
    private int mMinTopImageHeight;
    protected ImageView mCloseImageView;
    /**
     * Non-null only after setTopImage succeeds; dispatchDraw and setRect skip the mask while it is
     * null.
     */
    private Bitmap mOriginalBitmap;
    private Bitmap mMask;
    private Rect mMaskRect;

    public HDWBaseDialogView(Context context) {
        this(context, null);
    }

    public HDWBaseDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The mask must be a nine-patch resource, since dispatchDraw builds a NinePatch from its
        // getNinePatchChunk.
        mMask = BitmapFactory.decodeResource(getResources(), R.drawable.dialogs_ad_mark_outside);

        // Inflated into this view, so the layout's views become its children and the lookups below
        // find them.
        LayoutInflater.from(BaseApplication.sApplication).inflate(R.layout.base_dialog_layout, this);

        mTopImageView = (ImageView) findViewById(R.id.dialog_top_image);
        mTopImageView = (ImageView) findViewById(R.id.dialog_top_image);
        mCloseImageView = findViewById(R.id.dialog_close_img);

        // 调整子视图间距
        View v = findViewById(R.id.root_view);
        // The sides get a fixed 10 dp, the top loses 6 dp of its existing padding and the bottom
        // is kept; a 16 dp top becomes 10 dp.
        v.setPadding(DensityUtils.dp2px(10), v.getPaddingTop() - DensityUtils.dp2px(6), DensityUtils.dp2px(10), v.getPaddingBottom());

        mMaxTopImageHeight = BaseApplication.sApplication.getResources()
                .getDimensionPixelSize(R.dimen.base_dialog_top_image_max_height);
        mMinTopImageHeight = BaseApplication.sApplication.getResources()
                .getDimensionPixelSize(R.dimen.base_dialog_top_image_min_height);
    }

    public void setTopImage(int resouce) {
        try {
            // If decoding throws, the previous bitmap stays and is set again; a null result clears
            // both the image and the mask.
            mOriginalBitmap = BitmapFactory.decodeResource(getResources(), resouce);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTopImageView.setImageBitmap(mOriginalBitmap);
    }

    public void setTopImage(Bitmap b) {
        // Null or recycled bitmaps are ignored and the current image stays.
        if (b != null && !b.isRecycled()) {
            mOriginalBitmap = b;
            mTopImageView.setImageBitmap(mOriginalBitmap);
            invalidate();
        }
    }

    private void setRect() {
        if (mOriginalBitmap == null) {
            return;
        }

        int height = DensityUtils.dp2px(6.7f);
        int left = DensityUtils.dp2px(24);
        int right = getMeasuredWidth() - left;
        // The strip spans the top edge from 24 dp in on the left to 24 dp in from the measured
        // width on the right.
        mMaskRect = new Rect(left, 0, right, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float scale = 1.0f;

        if (!ScreenUtils.isLandscape(getContext())) {
            // Portrait scales the max height by width/height; for example a 1080×2160 screen gives
            // 0.5, so a 400 px max becomes 200. Landscape keeps 1.0.
            scale = ScreenUtils.getScreenWidth(getContext()) * 1.0f / ScreenUtils.getScreenHeight(getContext());
        }

        // Reread on every measure so the scaling does not compound across passes.
        mMaxTopImageHeight = BaseApplication.sApplication.getResources()
                .getDimensionPixelSize(R.dimen.base_dialog_top_image_max_height);
        mMinTopImageHeight = BaseApplication.sApplication.getResources()
                .getDimensionPixelSize(R.dimen.base_dialog_top_image_min_height);

        // The compound assignment truncates back to int, so 399.6 becomes 399.
        mMaxTopImageHeight *= scale;

        int height = mTopImageView.getMeasuredHeight();
        height = height > mMaxTopImageHeight ? mMaxTopImageHeight : height;
        // The minimum is applied last, so if scaling drops the max below the min, the min wins.
        height = height < mMinTopImageHeight ? mMinTopImageHeight : height;

        ViewGroup.LayoutParams lp = mTopImageView.getLayoutParams();
        // Only a changed height triggers the second measure pass that applies the new layout
        // param.
        if (lp.height != height) {
            lp.height = height;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mTopImageView != null && mTopImageView.getVisibility() == View.VISIBLE) {

            if (mOriginalBitmap == null) {
                return;
            }

            setRect();

            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_OUT erases pixels the children already drew wherever the mask is opaque, cutting
            // its shape out of the top strip.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            NinePatch np = new NinePatch(mMask, mMask.getNinePatchChunk(), null);
            np.draw(canvas, mMaskRect, paint);

            paint.setXfermode(null);
        }
    }
}

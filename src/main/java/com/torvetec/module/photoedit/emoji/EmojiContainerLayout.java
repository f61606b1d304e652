/*
 * Holds a background image as its first child with stickers added on top of it, tracks which
 * sticker is selected, and renders the result to a bitmap. Stickers call selectEmojiView and
 * removeEmojiView from their own touch handling, and a click on the background clears the
 * selection.
 */
package com.torvetec.module.photoedit.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvetec.module.common.widget.ImagePasteLayout;

/**
 * 贴纸容器: 底图加上可拖动的贴纸, 可合成为一张图片
 */
public class EmojiContainerLayout extends FrameLayout {

    public interface OnRemoveListener {
        void onRemove(EmojiView emojiView);
    }

    private final ImageView backgroundImage;
    private OnRemoveListener onRemoveListener;

    public EmojiContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundImage = new ImageView(context);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(backgroundImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundImage.setOnClickListener(v -> selectEmojiView(null));
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        onRemoveListener = listener;
    }

    public void setEmojiBackground(Drawable drawable) {
        backgroundImage.setImageDrawable(drawable);
    }

    public void addEmojiView(Bitmap bitmap, int id) {
        EmojiView emojiView = new EmojiView(getContext());
        emojiView.setImageBitmap(bitmap);
        emojiView.setTag(id);
        // At least three times EmojiView's 24dp delete corner, so a drag from the middle moves it.
        int size = Math.max(Math.min(getWidth(), getHeight()) / 4,
                Math.round(3 * 24 * getResources().getDisplayMetrics().density));
        // Example: a 1080 x 1920 layout at density 3 gives max(270, 216) = 270 pixels. Before
        // layout, width and height are 0, so the size falls back to 216.
        addView(emojiView, new LayoutParams(size, size, Gravity.CENTER));
        selectEmojiView(emojiView);
    }

    void selectEmojiView(EmojiView selected) {
        // Walks every child, the background included, so passing null clears the selection on all
        // stickers.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == selected);
        }
    }

    void removeEmojiView(EmojiView emojiView) {
        removeView(emojiView);
        if (onRemoveListener != null) {
            onRemoveListener.onRemove(emojiView);
        }
    }

    /**
     * 只合成底图所在的区域, 不带两侧的空白
     */
    public Bitmap getDrawBitmap() {
        // Clearing the selection first keeps the border and the delete button out of the rendered
        // bitmap.
        selectEmojiView(null);
        return ImagePasteLayout.drawPictureArea(this, backgroundImage);
    }
}

/*
 * A sticker image that the user drags by changing its translation; while selected it draws a white
 * border and a red delete button in its top-right corner. Its touch handling casts its parent to
 * EmojiContainerLayout, so it must only be added to one, and that layout selects and removes it.
 */
package com.torvetec.module.photoedit.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 贴纸: 拖动移动, 选中时右上角显示删除按钮, 点击删除按钮移除
 */
public class EmojiView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteSize;
    private float lastX;
    private float lastY;

    public EmojiView(Context context) {
        super(context);
        deleteSize = 24 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete area is the deleteSize square in the top-right corner and counts only
                // while the sticker is selected; a first touch there on an unselected sticker just
                // selects it.
                if (isSelected() && event.getX() >= getWidth() - deleteSize && event.getY() <= deleteSize) {
                    ((EmojiContainerLayout) getParent()).removeEmojiView(this);
                    return true;
                }
                ((EmojiContainerLayout) getParent()).selectEmojiView(this);
                // Raw screen coordinates are used because the view moves with its translation, so
                // its local coordinates would shift under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - deleteSize / 2, deleteSize / 2, deleteSize / 2, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3);
            float inset = deleteSize / 4;
            // With deleteSize 72, the cross ends a quarter (18) inside the button's square: one
            // line runs from (w-54, 18) to (w-18, 54) and the other crosses it.
            canvas.drawLine(getWidth() - deleteSize + inset, inset, getWidth() - inset, deleteSize - inset, paint);
            canvas.drawLine(getWidth() - inset, inset, getWidth() - deleteSize + inset, deleteSize - inset, paint);
        }
    }
}

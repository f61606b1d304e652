/*
 * Stacks image layers in order: background first, then people, then foreground. Every layer is
 * sized and placed to one rectangle that has the background drawable's proportions, fitted inside
 * the measured size and centred. onMeasure computes that rectangle into artBounds and onLayout
 * reuses it, so the two export methods depend on a measure having run. People added later go just
 * below the foreground, and the export methods render either the whole stack or only the people
 * into a bitmap of the rectangle's size.
 */
package com.torvetec.module.figureedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The edit preview: the mould's background, the cut-out people over it and the mould's foreground
 * on top, all in the background art's own proportions, as large as the room allows and centred.
 */
public class FigureLayout extends FrameLayout {
    private final ImageView backgroundView;
    private final ImageView foregroundView;
    private final Rect artBounds = new Rect();

    public FigureLayout(Context context) {
        this(context, null);
    }

    public FigureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundView = newLayer(ImageView.ScaleType.FIT_XY);
        foregroundView = newLayer(ImageView.ScaleType.FIT_XY);
        addView(backgroundView);
        addView(foregroundView);
    }

    private ImageView newLayer(ImageView.ScaleType scaleType) {
        ImageView view = new ImageView(getContext());
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setScaleType(scaleType);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int artWidth = width;
        int artHeight = height;
        Drawable art = backgroundView.getDrawable();
        if (art != null && art.getIntrinsicWidth() > 0 && art.getIntrinsicHeight() > 0) {
            // Compares the view's proportion with the art's by cross-multiplying in long to avoid
            // int overflow. For example, a 1000x800 view with 600x900 art gives 900000 > 480000,
            // so the height limits the rectangle and artWidth is 800*600/900 = 533.
            if ((long) width * art.getIntrinsicHeight() > (long) height * art.getIntrinsicWidth()) {
                artWidth = height * art.getIntrinsicWidth() / art.getIntrinsicHeight();
            } else {
                artHeight = width * art.getIntrinsicHeight() / art.getIntrinsicWidth();
            }
        }
        // Centres the rectangle; in that example it spans 233 to 766 across and 0 to 800 down.
        artBounds.set((width - artWidth) / 2, (height - artHeight) / 2,
                (width + artWidth) / 2, (height + artHeight) / 2);
        // Every layer, people included, is measured to exactly the rectangle's size.
        int childWidth = MeasureSpec.makeMeasureSpec(artBounds.width(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(artBounds.height(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Places each child at artBounds, which is in this view's own coordinates, so the
            // position arguments passed in are not needed.
            getChildAt(i).layout(artBounds.left, artBounds.top, artBounds.right, artBounds.bottom);
        }
    }

    public ImageView getFigureBackground() {
        return backgroundView;
    }

    public void setFigureBackground(Drawable drawable) {
        backgroundView.setImageDrawable(drawable);
    }

    public ImageView getFigureForeground() {
        return foregroundView;
    }

    public void setFigureForeground(Drawable drawable) {
        foregroundView.setImageDrawable(drawable);
    }

    /**
     * Puts every person back in the middle at its original size.
     */
    public void resetFigureViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only people are reset, and their translation and scale go back to none.
            if (child != backgroundView && child != foregroundView) {
                child.setTranslationX(0);
                child.setTranslationY(0);
                child.setScaleX(1);
                child.setScaleY(1);
            }
        }
    }

    /**
     * Adds a person between the background and the foreground.
     */
    public void addFigureView(Bitmap bitmap) {
        ImageView person = newLayer(ImageView.ScaleType.FIT_CENTER);
        person.setImageBitmap(bitmap);
        // Inserting at the foreground's index puts the person above the background and any earlier
        // people, but under the foreground.
        addView(person, indexOfChild(foregroundView));
    }

    /**
     * The preview as shown within the mould's area: background, people and foreground.
     */
    public Bitmap getDrawBitmap() {
        // Needs a measure to have run first: before that artBounds is empty, and createBitmap
        // throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(artBounds.width(), artBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the rectangle's top-left puts the art area at the bitmap's origin and cuts
        // off the margins.
        canvas.translate(-artBounds.left, -artBounds.top);
        draw(canvas);
        return bitmap;
    }

    /**
     * The people alone, on a transparent picture of the mould area's size.
     */
    public Bitmap getPersonBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(artBounds.width(), artBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-artBounds.left, -artBounds.top);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != backgroundView && child != foregroundView && child.getVisibility() == VISIBLE) {
                canvas.save();
                canvas.translate(child.getLeft(), child.getTop());
                // Applies the person's offset and then its transform matrix, such as translation
                // and scale, so it lands where the parent draws it.
                canvas.concat(child.getMatrix());
                child.draw(canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }
}

/*
 * Horizontal banner built on a RecyclerView with a LinearSnapHelper. A scroll listener rescales
 * the visible items on every scroll step. playTask, posted on this view, moves on one item per
 * period and posts itself again while auto play is on and the view is attached. Each setter stores
 * its field and refreshes whatever depends on it.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal banner over a RecyclerView: it snaps to the centre item, scales the items by their
 * distance from the centre, and moves on by itself while auto play is on.
 */
public class RecyclerBanner extends FrameLayout {

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    /**
     * Auto-play period in milliseconds; it is cut to a long when posted, so 2500.7 waits 2500 ms.
     */
    private double autoPlayDuration = 3000;
    /**
     * A value of 1 leaves every item at its normal size.
     */
    private float centerScale = 1f;
    private boolean autoPlaying;
    /**
     * Gap in pixels between neighbouring items, split half to each side.
     */
    private int itemSpace;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != null && adapter.getItemCount() > 1) {
                // The snapped item counts as current; before any snap, the first visible item is
                // used.
                View centerView = snapHelper.findSnapView(layoutManager);
                int current = centerView != null ? layoutManager.getPosition(centerView)
                        : layoutManager.findFirstVisibleItemPosition();
                // Wraps around: with 5 items, position 4 moves on to 0 and scrolls back over all
                // of them.
                int next = (current + 1) % adapter.getItemCount();
                recyclerView.smoothScrollToPosition(next);
            }
            // Rescheduled even when there is nothing to move, so play starts once the adapter
            // holds two or more items.
            schedule();
        }
    };

    public RecyclerBanner(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Integer halves: an itemSpace of 5 gives 2 px per side, so neighbours end up 4 px
                // apart.
                outRect.left = itemSpace / 2;
                outRect.right = itemSpace / 2;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                scaleChildren();
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public double getAutoPlayDuration() {
        return autoPlayDuration;
    }

    /**
     * Milliseconds between two moves.
     */
    public void setAutoPlayDuration(double autoPlayDuration) {
        this.autoPlayDuration = autoPlayDuration;
    }

    public float getCenterScale() {
        return centerScale;
    }

    /**
     * The scale of the centre item; the others shrink towards 1 at one item's width away.
     */
    public void setCenterScale(float centerScale) {
        this.centerScale = centerScale;
        scaleChildren();
    }

    public boolean getAutoPlaying() {
        return autoPlaying;
    }

    public void setAutoPlaying(boolean autoPlaying) {
        this.autoPlaying = autoPlaying;
        // Dropping the pending task first keeps at most one chain of playTask posts running.
        removeCallbacks(playTask);
        schedule();
    }

    public int getItemSpace() {
        return itemSpace;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        recyclerView.invalidateItemDecorations();
    }

    private void schedule() {
        if (autoPlaying && isAttachedToWindow()) {
            // Nothing is posted while detached; onAttachedToWindow starts the chain again.
            postDelayed(playTask, (long) autoPlayDuration);
        }
    }

    private void scaleChildren() {
        float center = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            // Distance in item widths, capped at 1; Math.max keeps a child not yet measured, with
            // width 0, from causing a division by zero.
            float distance = Math.min(1f, Math.abs(center - childCenter) / Math.max(1, child.getWidth()));
            // Linear blend: with centerScale 1.2, an item half a width off centre gets 1.2 + (1 −
            // 1.2) × 0.5 = 1.1.
            float scale = centerScale + (1f - centerScale) * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(playTask);
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain so nothing is posted on a detached view.
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}

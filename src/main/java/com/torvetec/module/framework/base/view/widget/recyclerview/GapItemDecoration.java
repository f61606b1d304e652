package com.torvetec.module.framework.base.view.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same gap in pixels on every side of each item.
 */
public class GapItemDecoration extends RecyclerView.ItemDecoration {
    private final int gap;

    public GapItemDecoration(int gap) {
        this.gap = gap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(gap, gap, gap, gap);
    }
}

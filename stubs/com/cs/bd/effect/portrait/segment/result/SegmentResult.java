// Stand-in for the maker's segmentation result (see PortraitSegmenter): the cut-out person, or
// null when the segmentation failed.
package com.cs.bd.effect.portrait.segment.result;

import android.graphics.Bitmap;

public class SegmentResult {
    public final Bitmap bitmap;

    public SegmentResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSuccess() {
        return bitmap != null;
    }
}

// Stand-in for PlayerBase (com.kk.taurus.playerbase), under the obfuscated name the app calls:
// an outline of a rectangle with rounded corners, for clipping a video view.
package com.kk.taurus.playerbase.h;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class d_2 extends ViewOutlineProvider {
    private final float radius;
    private final Rect rect;

    public d_2(float radius, Rect rect) {
        this.radius = radius;
        this.rect = rect;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(rect, radius);
    }
}

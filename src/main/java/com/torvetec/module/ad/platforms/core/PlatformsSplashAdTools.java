package com.torvetec.module.ad.platforms.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Finds the splash ad's own container: a full-size child of the given layout or, without one, of
 * the activity's content view. Splash ads detach this child when they end.
 */
public final class PlatformsSplashAdTools {
    private static final String CONTAINER_TAG = "splash_ad_container";

    private PlatformsSplashAdTools() {
    }

    public static ViewGroup findOrCreateContainer(Context context, FrameLayout layout) {
        ViewGroup parent = layout;
        if (parent == null && context instanceof Activity) {
            parent = ((Activity) context).findViewById(android.R.id.content);
        }
        if (parent == null) {
            return null;
        }
        ViewGroup container = parent.findViewWithTag(CONTAINER_TAG);
        if (container == null) {
            container = new FrameLayout(parent.getContext());
            container.setTag(CONTAINER_TAG);
            parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return container;
    }
}

package com.torvetec.module.framework.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Finds views by type.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    /**
     * The view set with setContentView, or null while there is none.
     */
    public static View getContentView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    /**
     * The first view of the type in a depth-first walk from root, root included.
     */
    public static <T extends View> T findView(View root, Class<T> type) {
        if (root == null) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

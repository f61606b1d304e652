/*
 * Maps each child to a state by its tag and keeps visible only the children of the current state,
 * hiding the rest with GONE. The state starts as content and is applied once inflation finishes,
 * so the loading, empty and error views start hidden.
 */
package com.torvetec.module.framework.base.view.widget.multistate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one state at a time: 1 content, 2 empty, 3 error, 4 loading. Children tagged
 * "loading", "empty" or "error" (android:tag) belong to those states; all other children are
 * content.
 */
public class MultiStateLayout extends FrameLayout {
    public static final int STATE_CONTENT = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_LOADING = 4;

    /**
     * Indexed by state number; slots 0 and 1 stay null because neither is matched by tag.
     */
    private static final String[] TAGS = {null, null, "empty", "error", "loading"};

    private int state = STATE_CONTENT;

    public MultiStateLayout(Context context) {
        super(context);
    }

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switchState(getState());
    }

    public void switchState(int state) {
        // Out-of-range values are ignored and leave both the state and child visibility as they
        // were.
        if (state < STATE_CONTENT || state > STATE_LOADING) {
            return;
        }
        this.state = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(stateOf(child) == state ? VISIBLE : GONE);
        }
    }

    public int getState() {
        return state;
    }

    private static int stateOf(View child) {
        Object tag = child.getTag();
        // Only a tag exactly equal to a state's string counts, so a child tagged "Error", or with
        // no tag, is content.
        for (int s = STATE_EMPTY; s <= STATE_LOADING; s++) {
            if (TAGS[s].equals(tag)) {
                return s;
            }
        }
        return STATE_CONTENT;
    }
}

/*
 * Translates numbers at both entry points by swapping 1 and 4, so switchState(1) shows the loading
 * children and getState() reports in the same numbering.
 */
package com.torvetec.module.framework.base.view.widget.multistate;

import android.content.Context;
import android.util.AttributeSet;

/**
 * MultiStateLayout numbered as the base activity and fragment use it: 1 loading, 2 empty,
 * 3 error, 4 content.
 */
public class MultiStateLayout2 extends MultiStateLayout {

    public MultiStateLayout2(Context context) {
        super(context);
    }

    public MultiStateLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void switchState(int state) {
        super.switchState(swap(state));
    }

    @Override
    public int getState() {
        return swap(super.getState());
    }

    private static int swap(int state) {
        // 2 and 3 pass through unchanged; so do out-of-range values such as 0 or 5, which the base
        // class then ignores.
        return state == 1 ? 4 : state == 4 ? 1 : state;
    }
}

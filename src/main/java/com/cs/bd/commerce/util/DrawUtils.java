/*
 * Converts dp to rounded pixels by system density: 10dp at 2.75 is 28.
 */
package com.cs.bd.commerce.util;

import android.content.res.Resources;

public class DrawUtils {

    public static int dip2px(float dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}

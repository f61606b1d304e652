/*
 * Shows a toast at once, choosing the long or short platform duration by isLong.
 */
package com.cs.bd.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void makeEventToast(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}

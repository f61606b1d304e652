/*
 * Checks whether the Play Store package is installed by asking PackageManager for its info; a
 * lookup failure means absent.
 */
package com.cs.bd.commerce.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleMarketUtils {
    private static final String MARKET_PACKAGE = "com.android.vending";

    public static boolean isMarketExist(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

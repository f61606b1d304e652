// Stand-in for the maker's commerce utilities: device values for request heads.
package com.cs.bd.commerce.util.http;

import android.content.Context;
import android.provider.Settings;

public class HttpHeadUtil {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

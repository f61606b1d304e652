package com.torvetec.module.framework.image;

import android.content.ContentResolver;
import android.content.Context;

import com.torvetec.module.framework.image.glide.GlideApp;
import com.torvetec.module.framework.image.glide.GlideRequests;

/**
 * Image loading through Glide.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static GlideRequests with(Context context) {
        return GlideApp.with(context);
    }

    /**
     * The android.resource URI of a drawable or mipmap resource, which Glide and image views load.
     */
    public static String getImage(Context context, int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
    }
}

package com.torvetec.module.framework.image.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.annotation.GlideExtension;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Options of GlideRequest.
 */
@GlideExtension
public final class ImageOptions {
    private ImageOptions() {
    }

    /**
     * Wallpaper cells and avatars: their custom targets skip the view's scale type, so the image is
     * cropped to the fixed-size cell (and to a square for the round avatar).
     */
    @GlideOption
    public static BaseRequestOptions<?> applyDefaultOptions(BaseRequestOptions<?> options) {
        return options.centerCrop();
    }

    /**
     * The full-screen wallpaper of the detail page, cropped to the screen.
     */
    @GlideOption
    public static BaseRequestOptions<?> applyDefaults(BaseRequestOptions<?> options) {
        return options.centerCrop();
    }

    /**
     * The photo being edited, shown whole.
     */
    @GlideOption
    public static BaseRequestOptions<?> applyPreviewOptions(BaseRequestOptions<?> options) {
        return options.fitCenter();
    }

    /**
     * The photo decoded for the edited copy: full colour and alpha.
     */
    @GlideOption
    public static BaseRequestOptions<?> applyDecodeOptions(BaseRequestOptions<?> options) {
        return options.format(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Decodes a still Bitmap (a GIF's first frame), as RequestManager.asBitmap() does.
     */
    @GlideOption
    public static BaseRequestOptions<?> asBitmap(BaseRequestOptions<?> options) {
        return options.decode(Bitmap.class);
    }

    /**
     * Decodes any resource that shows as a Drawable, as RequestManager.asDrawable() does.
     */
    @GlideOption
    public static BaseRequestOptions<?> asDrawable(BaseRequestOptions<?> options) {
        return options.decode(Object.class);
    }
}

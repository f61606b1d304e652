package com.torvetec.module.framework.image.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp, GlideRequests and
 * GlideRequest in this package, with the options of ImageOptions.
 */
@GlideModule
public class ImageGlideModule extends AppGlideModule {
}

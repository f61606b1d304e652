package com.torvetec.module.framework.image.glide.model;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * A remote image that Glide loads by its url; cacheDir names the folder its owner keeps it under.
 */
public class ImageResource extends GlideUrl {

    public ImageResource(String url, String cacheDir) {
        super(url);
    }
}

// Stand-in for PlayerBase's DataSource (com.kk.taurus.playerbase.entity): what to play, an asset
// path or a content/file Uri.
package com.kk.taurus.playerbase.entity;

import android.net.Uri;

public class DataSource {
    private String assetsPath;
    private Uri uri;

    public String getAssetsPath() {
        return assetsPath;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}

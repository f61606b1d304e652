/*
 * Plain holder that pairs an album name with the Uris of its images; both fields stay null until
 * set.
 */
package com.torvetec.module.photopick.album;

import android.net.Uri;

import java.util.List;

class Album {
    private String name;
    private List<Uri> uris;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Uri> getUris() {
        return uris;
    }

    public void setUris(List<Uri> uris) {
        this.uris = uris;
    }
}

/*
 * Callbacks AlbumPresenter uses to show scanned albums and photos, plus access to the hosting
 * Activity.
 */
package com.torvetec.module.photopick.album;

import android.app.Activity;
import android.net.Uri;

import com.torvetec.module.framework.base.view.ToastView;

import java.util.List;

interface AlbumView extends ToastView {

    void showPhotos(String albumName, List<Uri> photos);

    void showAlbums(List<Album> albums);

    Activity getActivity();
}

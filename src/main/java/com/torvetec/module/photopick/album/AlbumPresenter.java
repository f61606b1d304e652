/*
 * Runs the MediaStore scan on an io thread, turns each directory entry into an Album named after
 * its last path segment, and delivers the list on the main thread. The first album becomes the
 * selection and its photos go to the view; errors and an empty list go to showEmptyView instead.
 * The subscription is kept so onDestroy can stop delivery.
 */
package com.torvetec.module.photopick.album;

import android.net.Uri;

import com.cs.bd.commerce.util.LogUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AlbumPresenter extends BasePresenter<AlbumView> {

    private List<Album> albums;
    private Album selectedAlbum;
    private Disposable disposable;

    public AlbumPresenter(AlbumView view) {
        super(view);
    }

    public void loadAlbums() {
        disposable = new AlbumModel(getContext())
                .observeAlbums()
                .map(new Function<Map<String, List<Uri>>, List<Album>>() {
                    @Override
                    public List<Album> apply(Map<String, List<Uri>> stringListMap) throws Exception {

                        List<Album> albums = new ArrayList<>();

                        for (Map.Entry<String, List<Uri>> stringListEntry : stringListMap.entrySet()) {

                            Album album = new Album();
                            String dir = stringListEntry.getKey();

                            // Example: /sdcard/DCIM/Camera has Camera as its last segment. The
                            // all-images key is just the separator, which splits to an empty array
                            // and is named all.
                            String[] split = dir.split(File.separator);
                            String name;
                            if (split.length <= 0) {
                                name = "all";
                            } else {
                                name = split[split.length - 1];
                            }
                            album.setName(name);
                            album.setUris(stringListEntry.getValue());
                            albums.add(album);
                        }

                        return albums;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albums -> loadAlbumsSuccess(albums), throwable -> view.showEmptyView());
    }

    private void loadAlbumsSuccess(List<Album> albums) throws Exception {
        this.albums = albums;

        if(albums.isEmpty()) {
            LogUtils.w("AlbumPresenter", "[本地图片] 本地数据为空");
            view.showEmptyView();
        } else {
            LogUtils.d("AlbumPresenter", "[本地图片] 识别到有效数据");
            // The model puts the all-images entry first, so the grid starts with every image; with
            // no images at all it gets an empty list and only the camera tile shows.
            selectedAlbum = this.albums.get(0);
            view.showPhotos(selectedAlbum.getName(), selectedAlbum.getUris());
            view.showAlbums(this.albums);
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // Disposing keeps a pending scan result from reaching a destroyed view.
        if (disposable != null) {
            disposable.dispose();
        }
    }

}

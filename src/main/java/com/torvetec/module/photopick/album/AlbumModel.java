/*
 * Scans MediaStore for JPEG and PNG images and groups them by parent directory. observeAlbums
 * wraps the scan in a cold Observable: each subscription runs a fresh query on the subscribing
 * thread and emits one map, and an exception from the scan reaches the subscriber as onError. The
 * first key is the separator and holds every image; later keys are directory paths in the order
 * they first appear.
 */
package com.torvetec.module.photopick.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AlbumModel extends BaseModel implements AlbumDataSource {

    public AlbumModel(Context context) {
        super(context);
    }

    public Observable<Map<String, List<Uri>>> observeAlbums() {
        return Observable.create(e -> scanImages(e));
    }

    private void scanImages(ObservableEmitter e) throws Exception {
        List<Uri> allImages = new ArrayList<>();
        Map<String, List<Uri>> result = new LinkedHashMap<>();
        // all的keyDir是固定的
        String keyDir = File.separator;
        // Inserted before the loop so that, in a LinkedHashMap, the all-images entry always comes
        // first, even when no image is found.
        result.put(keyDir, allImages);

        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };
        String selection = MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
        // Newest modification first; this orders each directory's list and the order in which
        // directories first appear.
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        Cursor cursor = context.getContentResolver().query(imageUri, projection, selection, selectionArgs, sortOrder);
        // A null cursor skips the loop, and only the empty all-images entry is emitted.
        if (cursor != null) try {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File imageFile = new File(filePath);
                // 跳过图片文件不存在的情况
                if (!imageFile.exists())
                    continue;

                Uri uri = Uri.fromFile(imageFile);
                File parent = imageFile.getParentFile();
                // 跳过不存在的父目录
                if (parent == null || !parent.exists())
                    continue;

                // Example: /sdcard/DCIM/Camera/a.jpg goes under /sdcard/DCIM/Camera and also into
                // the all-images list.
                String dir = parent.getAbsolutePath();

                //把当前的图片加入到all中
                allImages.add(uri);

                if (result.containsKey(dir)) {
                    //当前文件夹目录已经存在
                    List<Uri> otherImages = result.get(dir);
                    //把这个图片添加到当前的文件夹目录中
                    otherImages.add(uri);
                } else {
                    List<Uri> otherImages = new ArrayList<>();
                    otherImages.add(uri);
                    result.put(dir, otherImages);
                }
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }

        e.onNext(result);
    }

    @Override
    protected SharedPrefModel getSharedPrefModel() {
        return null;
    }

    @Override
    protected LocalDatabase getDatabaseModel() {
        return null;
    }

    @Override
    protected HttpModel getRemoteModel() {
        return null;
    }

}

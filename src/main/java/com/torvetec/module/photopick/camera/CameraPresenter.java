/*
 * Saves a captured picture as a JPEG in an app-private cache directory, then tells the view the
 * file URI and whether saving succeeded. Each capture first deletes cache files older than a day.
 * The path and empty file are created on the calling thread. The write runs on an RxJava io
 * thread, and the result is delivered on the main thread.
 */
package com.torvetec.module.photopick.camera;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cs.framework.util.FileUtil;
import com.google.android.cameraview.i_2;
import com.torvetec.module.photopick.util.PhotoPickFileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import com.torvetec.module.framework.base.presenter.BasePresenter;

class CameraPresenter extends BasePresenter<CameraContract> {

    public CameraPresenter(CameraContract view) {
        super(view);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public void capturePhoto(i_2 picture) {
        // Lives under getFilesDir, so it needs no storage permission.
        String cacheDir = getContext().getFilesDir() + "/photopick/cameraCache";
        File directory = new File(cacheDir);
        if (!directory.exists()) {
            directory.mkdir();
        }
        // 86400000 ms is 24 hours; older cached captures are deleted before each new one.
        PhotoPickFileUtils.deleteFilesOlderThan(cacheDir, 86400000L);
        String fileName = PhotoPickFileUtils.createFilePath(cacheDir, ".jpeg");
        FileUtil.createFile(fileName, true);
        File jpegFile = new File(fileName);
        // The URI is fixed before the write starts, so both success and error paths report the
        // same file.
        final Uri resultUri = Uri.fromFile(jpegFile);
        // An error still calls deliverResult with false, so the activity always gets a callback
        // and can close its loading dialog.
        Observable.create(e -> writeJpeg(picture, jpegFile, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> deliverResult(resultUri, (Boolean) result),
                        error -> deliverResult(resultUri, Boolean.FALSE));
    }

    private static void writeJpeg(i_2 picture, File jpegFile, ObservableEmitter
                                  e) throws Exception{
        // The value emitted here is cast to Boolean by the subscriber in capturePhoto; it is the
        // only value this emitter sends.
        e.onNext(picture.a(Bitmap.CompressFormat.JPEG, 100,
                jpegFile));
    }

    private void deliverResult(Uri resultUri, Boolean success) throws Exception {
        view.onPictureTaken(resultUri, success.booleanValue());
    }
}

/*
 * Lets the user crop a picked image and turns the crop into a new JPEG file. The image named by
 * the "uri_image" extra is loaded into a CropImageView held at a 3:4 aspect ratio. Tapping the OK
 * button cuts the crop rectangle out of the loaded bitmap and writes it to the app's
 * photopick/crop folder on an IO thread while a loading dialog shows. The saved file's Uri then
 * goes either to PhotoScanActivity or to onPhotoPicked, depending on the "photopick_scan_enable"
 * extra. Rx subscriptions are held in one CompositeDisposable that onDestroy clears, and older
 * files in the same folder are removed when the toolbar is set up.
 */
package com.torvetec.module.photopick.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photopick.R;
import com.torvetec.module.photopick.util.PhotoPickFileUtils;
import com.torvetec.module.photopick.base.PhotoPickBaseActivity;
import com.torvetec.module.photopick.scan.PhotoScanActivity;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCropActivity extends PhotoPickBaseActivity implements DialogFragmentInterface.OnDialogClickListener {

    /**
     * Source image read from the intent in parseIntent; initViews loads it, so parseIntent has to
     * run before initViews.
     */
    private Uri imageUri;
    private CropImageView cropView;
    private ImageView okButton;
    /**
     * When true, the cropped result is sent on to PhotoScanActivity instead of being returned
     * through onPhotoPicked.
     */
    private boolean scanEnabled = false;

    //当前图片加载的target，重新加载或销毁时清除
    private ImageViewTarget<Bitmap> imageTarget;
    /**
     * Holds the cache cleanup and each crop-and-save subscription; clearing it in onDestroy
     * disposes whatever is still running so its observer is not called afterwards.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public BasePresenter2 createPresenter2() {
        return createPresenter();
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void initToolbar(NavigationBarHelper helper) {
        //清理缓存文件夹
        Single.just(getFilesDir() + "/photopick/crop")
            .subscribeOn(Schedulers.io())
            .subscribe(new SingleObserver<String>() {

                Disposable disposable;
                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                    disposables.add(d);
                }

                @Override
                public void onSuccess(String cacheDir) {
                    clearCache(cacheDir);
                }

                @Override
                public void onError(Throwable e) {
                    // The observer drops its own Disposable with delete, which, unlike remove,
                    // takes it out of the set without disposing it; the Single has already
                    // finished at this point.
                    disposables.delete(disposable);
                }

                public void clearCache(String cacheDir) {
                    disposables.delete(disposable);
                    PhotoPickFileUtils.deleteFilesOlderThan(cacheDir, 1000L * 60 * 60 * 24);
                }
            });
        // The toolbar back button and the system back key both go through finishWithBackStat, so
        // the back event is reported either way.
        helper.getLeftButton().setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finishWithBackStat();
    }

    @Override
    public void onBackPressed() {
        finishWithBackStat();
    }

    @Override
    public void parseIntent(Bundle savedInstanceState) {
        imageUri = getIntent().getParcelableExtra("uri_image");
        scanEnabled = getIntent().getBooleanExtra("photopick_scan_enable", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.photopick_crop_activity;
    }


    @Override
    public void initViews() {
        // okButton is assigned here and used by bindListeners, so this must run before
        // bindListeners.
        cropView = findViewById(R.id.crop_img);
        okButton = findViewById(R.id.photopick_crop_ok_btn);
        loadImage(imageUri);
    }


    @Override
    public void bindListeners() {
        okButton.setOnClickListener( v -> {
            // No bitmap has been set on the crop view, so there is nothing to crop and the page
            // just closes.
            if (cropView.getDrawable() == null) {
                finish();
                return;
            }
            // Rejects crops of 100 or less in either dimension: a 100 x 300 rectangle is refused,
            // while 101 x 101 is accepted.
            if (cropView.getCropRect().width() <= 100 || cropView.getCropRect().height() <= 100) {
                Toast.makeText(PhotoCropActivity.this, getString(R.string.this_image_is_under_the_min_size), Toast.LENGTH_SHORT).show();
                return;
            }
            final String cacheDir = getFilesDir() + "/photopick/crop";
            final LoadingDialog dlg = new LoadingDialog();

            dlg.show(PhotoCropActivity.this);
            // The bitmap is taken on the main thread at click time. The first observeOn moves the
            // crop and the JPEG write to an IO thread. The second brings the Uri back to the main
            // thread for Toasts and navigation. doFinally then dismisses the loading dialog after
            // success or error.
            Single.just(((BitmapDrawable) cropView.getDrawable()).getBitmap())
                    .observeOn(Schedulers.io())
                    .map(this::cropBitmap)
                    .map(bitmap -> saveBitmap(cacheDir, bitmap))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> hideDialog(dlg))
                    .subscribe(new SingleObserver<Uri>() {

                        Disposable disposable;
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                            disposables.add(d);
                        }

                        @Override
                        public void onSuccess(Uri uri) {
                            handleResult(uri);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Exceptions from cropping or saving, such as a failed mkdirs, end
                            // here. setResult(0) sets the result code to RESULT_CANCELED and the
                            // page stays open.
                            Toast.makeText(PhotoCropActivity.this, getString(R.string.something_is_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
                            setResult(0);
                            disposables.remove(disposable);
                        }

                        public void handleResult(Uri uri) {
                            if (uri == null) {
                                Toast.makeText(PhotoCropActivity.this, getString(R.string.something_is_error), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Forwards the saved file under the same "uri_image" key that
                            // PhotoScanActivity.parseIntent reads; this activity is not finished
                            // here.
                            if (scanEnabled) {
                                Intent intent = new Intent(PhotoCropActivity.this, PhotoScanActivity.class);
                                intent.putExtra("uri_image", uri);
                                startActivity(intent);
                            }else {
                                onPhotoPicked(uri);
                            }
                            // The confirm event is reported for both destinations, after
                            // navigation has been started.
                            AnalyticsReporter.reportByName("adjustpage_a000");
                            disposables.remove(disposable);
                        }
                    });
        });
    }

    /**
     * Copies the crop rectangle out of the original bitmap, using the RectF values directly as
     * pixel coordinates in that bitmap. Each value is truncated by the int cast, e.g. left 12.8
     * and width 300.6 give x 12 and width 300. The null matrix means no scaling or rotation is
     * applied.
     */
    private Bitmap cropBitmap(Bitmap originBitmap) throws Exception {
        RectF rect = cropView.getCropRect();
        Bitmap bitmap = Bitmap.createBitmap(
                originBitmap,
                (int) rect.left,
                (int) rect.top,
                (int) rect.width(),
                (int) rect.height(),
                null, false);
        return bitmap;
    }

    private static Uri saveBitmap(String dirPath, Bitmap bitmap) throws Exception {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.exists()) {
            if (dir.mkdirs() == false)
                throw new IOException("cannot make dir");
        }

        File pic = new File(PhotoPickFileUtils.createFilePath(dirPath, ".jpeg"));
        FileOutputStream fileOutputStream = new FileOutputStream(pic);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
        return Uri.fromFile(pic);
    }

    /**
     * Checks isShowing first, so a call when the dialog is already hidden does nothing.
     */
    private static void hideDialog(LoadingDialog dialog) throws Exception {
        if (dialog.isShowing()) {
            dialog.dismissDialog();
        }
    }

    public PhotoCropPresenter createPresenter() {
        return new PhotoCropPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first-show event is handed to HandlerUtils.post instead of being reported directly
        // in onCreate.
        HandlerUtils.post(this, PhotoCropActivity::logPageFirstShow);
    }

    private static void logPageFirstShow() {
        AnalyticsReporter.reportByName("adjustpage_f000");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending Glide request before disposing the Rx work; both write into views of
        // this activity.
        cancelImageLoad();
        disposables.clear();
    }

    /**
     * Clears any earlier target first, so only one load writes into cropView. The 3:4 aspect ratio
     * is applied each time a bitmap arrives. dontAnimate hands the bitmap straight to setResource
     * without a transition, and the OK handler's cast to BitmapDrawable relies on setImageBitmap
     * here.
     */
    private void loadImage(Uri imageUri) {
        cancelImageLoad();
        imageTarget = new ImageViewTarget<Bitmap>(cropView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                cropView.setImageBitmap(bitmap);
                cropView.setAspectRatio(3.0f / 4.0f);
            }
        };
        ImageLoader.with(this)
                .asBitmap()
                .load(imageUri)
                .dontAnimate()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(imageTarget);
    }

    private void cancelImageLoad() {
        if (imageTarget != null) {
            try{
                ImageLoader.with(this).clear(imageTarget);
            }catch (Exception e) {}

            imageTarget = null;
        }
    }

    @Override
    public void onDialogClick(CommonDialog commonDialog, View v, int clickId) {

    }

    /**
     * Finishes first, then reports "adjustpage_back".
     */
    private void finishWithBackStat() {
        finish();
        AnalyticsReporter.reportByName("adjustpage_back");
    }
}

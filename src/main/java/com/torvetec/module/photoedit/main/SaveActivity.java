/*
 * Final step of editing: it previews the edited image given as intent data, saves it to the
 * gallery, or exports a copy to a private folder and opens a share sheet. Both output paths decode
 * the Uri on the io thread and add a watermark when the presenter's saving flag is true. A
 * successful gallery save sets RESULT_OK, which makes MainActivity (request 239) finish as well.
 * The presenter's uri, saving and busy LiveData drive the preview and the watermark toggle.
 */
package com.torvetec.module.photoedit.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.dialog.StoragePermissionRationaleDialog;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.ImageSaver;
import com.torvetec.module.common.util.ShareUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.image.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.FilterSavedAdActivity;
import com.torvetec.module.photoedit.util.FileUtil2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public class SaveActivity extends CommonActivity<BasePresenter2> {

    /**
     * Shown unless busy holds false.
     */
    private View watermarkToggleView;
    private ImageView previewImage;

    /**
     * Holds the share copies; initViews removes entries older than 24 hours.
     */
    private String exportDirectory;

    public BasePresenter2 onAdClosed() {
        return createPresenter();
    }

    /**
     * The Uri travels as intent data, and the result returns to the caller under requestCode.
     */
    public static void start(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, SaveActivity.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    private void onCloseClick(View view) {
        finish();
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {
        navigationBarHelper.getLeftButton().setOnClickListener(this::onCloseClick);
    }

    @Override
    public void initBundle(Bundle savedInstanceState) {
        exportDirectory = getFilesDir() + "/exportPhoto";

        AnalyticsReporter.reportEditSaveF();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_save;
    }

    @Override
    public void initViews() {
        ((PhotoEditMainPresenter) presenter).uri.setValue(getIntent().getData());

        watermarkToggleView = findViewById(R.id.save_remove_water_mark);
        previewImage = findViewById(R.id.save_preview);

        Button saveToPhote = findViewById(R.id.save_save_to_photo);
        Button share = findViewById(R.id.save_share);

        saveToPhote.setOnClickListener(this::onSaveToPhotoClick);
        // Share goes through onRetryClick into finishActivity, which exports and shares but does
        // not close the screen.
        share.setOnClickListener(this::onRetryClick);

        ((PhotoEditMainPresenter) presenter).saving.observe(this, this::showPreview);
        ((PhotoEditMainPresenter) presenter).busy.observe(this, this::updateWatermarkVisibility);

        // clear cache
        Single.just(exportDirectory)
                .subscribeOn(Schedulers.io())
                .subscribe(SaveActivity::clearOldCache, Throwable::printStackTrace);
    }

    private void onSaveToPhotoClick(View view) {
        checkStoragePermissionForSave();
    }

    private void onRetryClick(View view) {
        finishActivity();
    }

    /**
     * Fed by the saving LiveData and throws if it is null. When true, FitCenter runs before the
     * watermark, so the mark is drawn on the fitted image.
     */
    private void showPreview(Boolean removeWatermark) {
        RequestBuilder<Drawable> builder = ImageLoader.with(this)
                .load(((PhotoEditMainPresenter) presenter).uri.getValue());

        if (Objects.requireNonNull(removeWatermark)) {
            Transformation watermark = new WatermarkTransformation(
                    R.mipmap.watermark_torvetec,
                    10, new Rect(0, 0, 30, 30));

            Transformation baseTransformation = new FitCenter();

            builder = builder.transform(baseTransformation, watermark);
        }

        builder.into(previewImage);
    }

    private void updateWatermarkVisibility(Boolean ready) {
        // A null value counts as true, so the toggle shows until busy is set to false.
        if (ready == null || ready) {
            watermarkToggleView.setVisibility(View.VISIBLE);
        } else {
            watermarkToggleView.setVisibility(View.GONE);
        }
    }

    private static void clearOldCache(String exportDirectory) throws Exception {
        FileUtil2.deleteExpiredFiles(exportDirectory, 86400_000);
    }

    public PhotoEditMainPresenter createPresenter() {
        return new PhotoEditMainPresenter(this);
    }

    /**
     * Only request 878, the write-permission request from checkStoragePermissionForSave, goes on
     * to saving.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 878) {
            saveToGallery();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 878) {
            // 存储权限被拒绝,弹出提示框提示用户
            if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                StoragePermissionRationaleDialog dialog = new StoragePermissionRationaleDialog();
                dialog.setMessage(getString(R.string.request_storage_permission_for_download));
                dialog.show(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On return with code 12679, the save goes ahead if write permission is now held.
            // Otherwise a failed save is reported.
            case StoragePermissionRationaleDialog.REQUEST_CODE_SETTINGS:
                if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveToGallery();
                } else {
                    AnalyticsReporter.reportEditSaveResult(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Exports a timestamped copy to exportDirectory, then shares it; the loading dialog closes on
     * success or failure.
     */
    private void finishActivity() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(this);

        Single<Uri> singleOperation = loadSourceBitmap()
                .flatMap(this::saveForShare)
                .observeOn(AndroidSchedulers.mainThread());

        singleOperation.doFinally(loadingDialog::dismissDialog)
                .subscribe(this::onShareExported);
    }

    private SingleSource<Uri> saveForShare(Bitmap bitmap) throws Exception {
        return ImageSaver.saveToDirectory(this,
                exportDirectory,
                "share_" + System.currentTimeMillis(),
                bitmap);
    }

    /**
     * Exactly one of uri or throwable is non-null. Sharing uses the file path from the Uri, not
     * the Uri itself.
     */
    private void onShareExported(Uri uri, Throwable throwable) throws Exception {
        if (throwable == null) {
            ShareUtils.shareImage(this, uri.getPath(), getString(R.string.share));
        } else {
            showToast(getString(R.string.set_failed));
        }
    }

    private void checkStoragePermissionForSave() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveToGallery();
        } else {
            // The answer arrives in onPermissionsGranted or onPermissionsDenied under 878.
            EasyPermissions.requestPermissions(this, getString(R.string.request_storage_permission_for_download), 878, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void saveToGallery() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(this);

        Single<Uri> singleOperation = loadSourceBitmap()
                .flatMap(this::saveBitmapToAlbum)
                .observeOn(AndroidSchedulers.mainThread());
        singleOperation.doFinally(loadingDialog::dismissDialog)
                .subscribe(this::onSaveExported);
    }

    private SingleSource<Uri> saveBitmapToAlbum(Bitmap bitmap) throws Exception {
        return ImageSaver.saveToAlbum(this, bitmap);
    }

    /**
     * Success is judged by a non-null Uri. It opens FilterSavedAdActivity, reports, and sets
     * RESULT_OK before finishing; the broadcast still goes out, because finish does not stop the
     * method.
     */
    private void onSaveExported(Uri exportedUri, Throwable throwable) throws Exception {
        if (exportedUri != null) {
            FilterSavedAdActivity.start(this, 1);
            AnalyticsReporter.reportEditSaveResult(true);
            setResult(Activity.RESULT_OK);
            finish();
            sendBroadcast(new Intent("SHOW_DIALOG"));
        } else {
            Toast.makeText(SaveActivity.this,
                    getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private Single<Bitmap> loadSourceBitmap() {
        // The Uri is read and null-checked on the calling thread while the chain is built, so a
        // missing Uri throws there, not through the Single.
        return Single.just(Objects.requireNonNull(((PhotoEditMainPresenter) presenter).uri.getValue()))
                .observeOn(Schedulers.io())
                .map(this::decodeSource);
    }

    /**
     * Blocks on the Glide future, so it must run off the main thread, as loadSourceBitmap
     * arranges. The watermark is added without FitCenter and with an extra argument the preview
     * does not pass.
     */
    private Bitmap decodeSource(Uri uri) throws Exception {
        RequestBuilder<Bitmap> builder = ImageLoader.with(this)
                .asBitmap()
                .load(uri);

        if (Objects.requireNonNull(((PhotoEditMainPresenter) presenter).saving.getValue())) {
            Transformation watermark = new WatermarkTransformation(
                    R.mipmap.watermark_torvetec,
                    10, new Rect(0, 0, 30, 30), 1008f);
            builder = builder.transform(watermark);
        }

        return builder.submit().get();
    }

    public void onDialogDismissed() {

    }
}

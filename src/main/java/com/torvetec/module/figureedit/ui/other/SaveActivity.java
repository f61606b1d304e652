/*
 * Previews an edited image and lets the user either save it to the device album or export a copy
 * and share it. The image Uri comes from the launching intent and is held in the SaveViewModel
 * presenter together with two watermark flags; observers on those flags redraw the preview and
 * toggle the remove-watermark view. Both actions go through loadBitmapSource, which decodes the
 * image on an io thread and adds the watermark when enabled. The bitmap then goes to ImageSaver
 * under a loading dialog. Saving asks for the storage permission first, and a successful save
 * opens FilterSavedAdActivity with type 1 and closes this screen with RESULT_OK.
 */
package com.torvetec.module.figureedit.ui.other;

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

import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.dialog.StoragePermissionRationaleDialog;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.common.util.ImageSaver;
import com.torvetec.module.common.util.ShareUtils;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.util.ZipUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.image.glide.GlideRequest;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * save image page
 */
public class SaveActivity extends CommonActivity {

    /**
     * Request code for the storage permission prompt, checked in both permission callbacks.
     */
    private static final int SAVE_TO_ALBUM_REQ_CODE = 878;
    /**
     * Matched in onActivityResult, where it re-runs the album save if the storage permission is
     * now held.
     */
    private static final int BROWSER_REQ_CODE = 12679;

    private IVipService vipService = ServiceRouter.getService(IVipService.class);

    private View removeWatermarkView;

    private ImageView previewImage;

    private String exportDir;

    @Override
    public BasePresenter2 createPresenter() {
        // The presenter is the SaveViewModel built by onAdClosed, and every cast to SaveViewModel
        // in this class relies on it.
        return onAdClosed();
    }

    /**
     * start save activity
     */
    public static void start(Activity from, Uri imageUri, int size) {
        // The size argument is passed as the request code, so the caller's onActivityResult gets
        // it back along with the RESULT_OK set after a successful album save.
        Intent intent = new Intent(from, SaveActivity.class);
        intent.setData(imageUri);
        from.startActivityForResult(intent, size);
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
        // The navigation bar's left button closes the screen without saving.
        navigationBarHelper.getLeftButton().setOnClickListener(this::onCloseClick);
    }

    @Override
    public void initBundle(Bundle intent) {
        // Share exports are written under the app's private files directory, and initViews queues
        // a cleanup of this same folder.
        exportDir = getFilesDir() + "/exportPhoto";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_figure_save;
    }


    /**
     * The intent Uri is stored before the observers are attached. The watermarkEnabled observer
     * fires applyWatermark with its current false value once the activity is started, and
     * applyWatermark needs the Uri to load the preview.
     */
    @Override
    public void initViews() {
        ((SaveViewModel) presenter).imageUri.setValue(getIntent().getData());

        removeWatermarkView = findViewById(R.id.save_remove_water_mark);
        previewImage = findViewById(R.id.save_preview);
        Button saveToAlbumBtn = findViewById(R.id.save_save_to_photo);
        Button finishBtn = findViewById(R.id.save_share);

        saveToAlbumBtn.setOnClickListener(this::onSaveToPhotoClick);
        // The button with id save_share is wired to onRetryClick, which exports and shares the
        // image instead of saving it to the album.
        finishBtn.setOnClickListener(this::onRetryClick);


        ((SaveViewModel) presenter).watermarkEnabled.observe(this, this::applyWatermark);
        ((SaveViewModel) presenter).removeWatermarkVisible.observe(this, this::updateRemoveWatermarkVisibility);

        // If the files are saved before 24 hours are deleted
        Single.just(exportDir)
                .subscribeOn(Schedulers.io())
                .subscribe(SaveActivity::cleanOldFiles);
    }

    private void onSaveToPhotoClick(View view) {
        requestStorageAndSave();
    }

    private void onRetryClick(View view) {
        finishActivity();
    }

    private void applyWatermark(Boolean enable) {
        // The preview is rebuilt from the stored Uri each time the flag changes. With the flag
        // true, the image is first fitted to the view and then watermarked in the bottom-right
        // corner with 30-pixel right and bottom margins, because gravity 10 has neither bit 1 nor
        // bit 4 set.
        GlideRequest<Drawable> requestBuilder = ImageLoader
                .with(this)
                .load(((SaveViewModel) presenter).imageUri.getValue());
        // requireNonNull throws if the flag is ever set to null; the view model's constructor sets
        // it to false, so the first value is non-null.
        if (Objects.requireNonNull(enable)) {
            requestBuilder = requestBuilder.transform(
                    new FitCenter(),
                    new WatermarkTransformation(R.mipmap.watermark_torvetec, 10, new Rect(0, 0, 30, 30))
            );
        }
        requestBuilder.into(previewImage);
    }

    private void updateRemoveWatermarkVisibility(Boolean visible) {
        // Only an explicit false hides the view; null and true both show it.
        if (visible != null && !visible) {
            removeWatermarkView.setVisibility(View.GONE);
        } else {
            removeWatermarkView.setVisibility(View.VISIBLE);
        }
    }

    private static void cleanOldFiles(String exportDir) throws Exception {
        // The age limit passed to ZipUtils is one day, 86,400,000 milliseconds.
        ZipUtils.deleteOldFiles(exportDir, TimeUnit.DAYS.toMillis(1));
    }


    public SaveViewModel onAdClosed() {
        return new SaveViewModel(this);

    }

    @Override
    public void initListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandlerUtils.post(this, AnalyticsReporter::reportEditSaveF);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        // Only the album-save request code continues; other codes granted here are ignored.
        if (requestCode == SAVE_TO_ALBUM_REQ_CODE) {
            saveToAlbum();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        // A rationale dialog appears only when the storage permission is permanently denied, since
        // the system prompt would no longer show; a one-time denial does nothing.
        if (requestCode == SAVE_TO_ALBUM_REQ_CODE && EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final StoragePermissionRationaleDialog dialog = new StoragePermissionRationaleDialog();
            dialog.setMessage(getString(R.string.request_storage_permission_for_download));
            dialog.showDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the activity tagged with this code, the save is retried if the storage
        // permission has since been granted; otherwise only an analytics event is reported.
        if (requestCode == BROWSER_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                saveToAlbum();
            } else {
                AnalyticsReporter.reportCutSaveAction();
            }

        }
    }

    private void finishActivity() {
        // Share flow: the dialog is dismissed in doFinally, so it closes whether the export
        // succeeds or fails.
        LoadingDialog dialog = new LoadingDialog();
        dialog.showDialog(this);
        loadBitmapSource()
                .flatMap(this::saveBitmapForShare)
                .doFinally(dialog::dismissDialog)
                .subscribe(this::onShareResult);
    }

    private SingleSource<Uri> saveBitmapForShare(Bitmap bitmap) throws Exception {
        // Each export is named from the current time in milliseconds, so repeated shares write
        // separate files, and the one-day cleanup later removes them.
        return ImageSaver.saveToDirectory(this, exportDir, "share_" + System.currentTimeMillis(), bitmap);
    }

    private void onShareResult(Uri uri, Throwable error) throws Exception {
        // Nothing moves this callback to the main thread, so it may run on a worker thread. The
        // toast is shown on the main thread.
        if (error == null) {
            ShareUtils.shareImage(this, uri.getPath(), getString(R.string.share));
        } else {
            // 保存失败
            runOnUiThread(() -> showToast(getString(R.string.set_failed)));
        }
    }

    private void requestStorageAndSave() {
        // With the permission already held, the save starts at once. Otherwise the outcome arrives
        // through onPermissionsGranted or onPermissionsDenied with SAVE_TO_ALBUM_REQ_CODE.
        if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // 已有权限
            saveToAlbum();
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "",
                    SAVE_TO_ALBUM_REQ_CODE,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
            );
        }
    }

    private void saveToAlbum() {
        LoadingDialog dialog = new LoadingDialog();
        dialog.showDialog(this);
        // 保存到相册
        loadBitmapSource()
                .flatMap(this::saveBitmapToAlbum)
                .doFinally(dialog::dismissDialog)
                .subscribe(this::onSaveResult);
    }

    private SingleSource<Uri> saveBitmapToAlbum(Bitmap bitmap) throws Exception {
        return ImageSaver.saveToAlbum(this, bitmap);
    }

    private void onSaveResult(Uri uri, Throwable error) throws Exception {
        // Success is judged by a non-null Uri, not by the error argument. The success screen is
        // started before this one finishes, and the broadcast sent here repeats when
        // FilterSavedAdActivity is later destroyed.
        if (uri != null) {
            FilterSavedAdActivity.start(this, 1);
            AnalyticsReporter.reportCutSaveAction();
            setResult(Activity.RESULT_OK);
            finish();
            // 已保存
            sendBroadcast(new Intent("SHOW_DIALOG"));
        } else {
            // 保存失败
            runOnUiThread(this::showSaveFailed);
        }
    }

    private void showSaveFailed() {
        Toast.makeText(this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
    }

    private Single<Bitmap> loadBitmapSource() {
        // The Uri is read and null-checked on the calling thread while the chain is built, so a
        // missing Uri throws here and not inside the stream; observeOn moves the decoding onto an
        // io thread.
        return Single.just(Objects.requireNonNull(((SaveViewModel) presenter).imageUri.getValue()))
                .observeOn(Schedulers.io())
                .map(this::decodeBitmap);
    }

    private Bitmap decodeBitmap(Uri uri) throws Exception {
        GlideRequest<Bitmap> requestBuilder = ImageLoader
                .with(this)
                .asBitmap()
                .load(uri);
        // Uses the same bottom-right placement as the preview, but with maxSize 1008. The
        // watermark is laid out as if the image's longer side were 1008 pixels, then scaled back
        // to full resolution.
        if (Objects.requireNonNull(((SaveViewModel) presenter).watermarkEnabled.getValue())) {
            requestBuilder = requestBuilder.transform(
                    new WatermarkTransformation(R.mipmap.watermark_torvetec, 10, new Rect(0, 0, 30, 30), 1008)
            );
        }
        // submit().get() blocks until Glide finishes decoding, which is why this runs on the io
        // thread chosen in loadBitmapSource; a decode failure is thrown and ends the stream with
        // an error.
        return requestBuilder.submit().get();
    }
}

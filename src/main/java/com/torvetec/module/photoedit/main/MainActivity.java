/*
 * Drives the editing hub: it takes an image Uri from the intent (or from the system picker when
 * none is given), decodes it scaled to fit 1.3 times the screen, and saves that copy into a
 * private directory. It then puts the saved Uri into the MainViewModel's imageUri LiveData, which
 * the activity observes to redraw the preview. The filter, crop and emoji items launch editors
 * under request code 626, and their returned Uri replaces imageUri. Save opens SaveActivity under
 * code 239, and an OK result from it finishes this screen. A failed size read asks for read
 * permission under code 254 and then retries the same Uri.
 */
package com.torvetec.module.photoedit.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.dialog.StoragePermissionRationaleDialog;
import com.torvetec.module.common.dialog.rate.FiveStarDialog;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.ImageSaver;
import com.torvetec.module.common.util.ImageSize;
import com.torvetec.module.common.util.toast.ToastUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.image.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.crop.CropActivity;
import com.torvetec.module.photoedit.emoji.EmojiActivity;
import com.torvetec.module.photoedit.filter.FilterActivity;
import com.torvetec.module.photoedit.util.FileUtil2;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also receives clicks from its own dialogs; onDialogClick tells them apart by the dialog tag.
 */
public class MainActivity extends CommonActivity<BasePresenter2> implements DialogFragmentInterface.OnDialogClickListener {

    private ImageView mainImage;
    private MenuItemView goldCatalog;
    /**
     * Private folder that holds the compressed copies; initViews clears entries older than a day
     * from it on a background thread.
     */
    private String photoDirectory;
    /**
     * Read from the intent with a default of 0. It is forwarded to every editor and picks the
     * analytics event in openAutoTarget (9 or 101).
     */
    private int enterFrom;
    /**
     * An editor to open straight away once the first image is ready; the default -1 means none.
     */
    private int autoEnterTo;

    /**
     * Restored from saved state. When true, the next onResume clears it and opens the save screen.
     */
    private boolean showWallpaperSetPopup = false;
    private boolean showFiveStarCheck2 = false;
    private boolean showFiveStarCheck3 = false;
    private boolean finishing = false;
    /**
     * Kept so onDestroy can cancel a compression that is still running.
     */
    private Disposable compressDisposable;
    /**
     * Uri whose size read failed, held for retryCompress after a permission grant or a return
     * under code 254.
     */
    private Uri pendingImageUri;

    /**
     * Builds a fresh MainViewModel through createPresenter rather than returning the current one.
     */
    public BasePresenter2 onAdClosed() {
        return createPresenter();
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {
        // The back arrow asks for confirmation, the same as the hardware back key.
        navigationBarHelper.getLeftButton().setOnClickListener(this::onExitClick);
        navigationBarHelper.setRightTitle(getString(R.string.edit_save));
        navigationBarHelper.getRightTitle().setOnClickListener(this::onSaveClick);
    }

    private void onExitClick(View v) {
        showGiveUpDialog();
    }

    private void onSaveClick(View v) {
        // The save event is reported even when withValidImage rejects the image and nothing opens.
        finishActivity();
        AnalyticsReporter.reportEditSave();
    }

    private void finishActivity() {
        withValidImage(uri -> {
            SaveActivity.start(MainActivity.this, uri, 239);
        });
    }

    @Override
    public void initBundle(Bundle savedInstanceState) {
        photoDirectory = getFilesDir() + "/photoeditMain";
        Intent intent = getIntent();
        enterFrom = intent.getIntExtra("enter_from", 0);
        // Absent extras give enterFrom 0 and autoEnterTo -1, so no editor opens automatically.
        autoEnterTo = intent.getIntExtra("auto_enter_to", -1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Gate for every action that needs the image. A null drawable means the preview has not loaded
     * yet. The callback receives the ViewModel's Uri, not the drawable.
     */
    private void withValidImage(Consumer<Uri> action) {
        if (mainImage.getDrawable() == null) {
            showToast(getString(R.string.loading));
            return;
        }

        // Either side of 100 px or less is rejected; for example 100x800 fails, while 101x101
        // passes.
        if (mainImage.getDrawable().getIntrinsicWidth() <= 100 ||
                mainImage.getDrawable().getIntrinsicHeight() <= 100) {
            Toast.makeText(this, getString(R.string.this_image_is_under_the_min_size),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        action.accept(((MainViewModel) presenter).imageUri.getValue());
    }

    @Override
    public void initViews() {
        mainImage = findViewById(R.id.main_img);
        goldCatalog = findViewById(R.id.main_catalog_gold);
        MenuItemView filterCatalog = findViewById(R.id.main_catalog_filter);
        MenuItemView cropCatalog = findViewById(R.id.main_catalog_crop);
        MenuItemView emojiCatalog = findViewById(R.id.main_catalog_emoji);

        filterCatalog.setOnClickListener(this::onFilterClick);
        cropCatalog.setOnClickListener(this::onCropClick);
        // The emoji item goes through onRetryClick, which launches EmojiActivity.
        emojiCatalog.setOnClickListener(this::onRetryClick);

        // 读取第一张图
        Uri imageUri = getIntent().getParcelableExtra("uri_image");
        // A missing or empty Uri opens the picker instead, whose result comes back under 2141.
        if (imageUri == null || imageUri.equals(Uri.EMPTY)) {
            pickImage();
        } else {
            // Compression runs asynchronously; the imageUri observers registered next fire once it
            // stores the saved Uri.
            compressAndSetImage(imageUri);
        }

        ((MainViewModel) presenter).imageUri.observe(this, this::showImage);
        ((MainViewModel) presenter).isVip.observe(this, this::onVipStatusChanged);

        // clear cache
        Single.just(photoDirectory)
                .subscribeOn(Schedulers.io())
                .subscribe(MainActivity::clearOldCache, Throwable::printStackTrace);
    }

    /**
     * The three menu handlers differ only in the analytics label ("2" filter, "1" crop, "3" emoji)
     * and the target editor; all use result code 626.
     */
    private void onFilterClick(View v) {
        AnalyticsReporter.reportEditMainA("2");
        withValidImage(uri -> {
            FilterActivity.start(MainActivity.this, uri, enterFrom, 626);
        });
    }

    private void onCropClick(View v) {
        AnalyticsReporter.reportEditMainA("1");
        withValidImage(uri -> {
            CropActivity.start(MainActivity.this, uri, enterFrom, 626);
        });
    }

    private void onRetryClick(View v) {
        AnalyticsReporter.reportEditMainA("3");
        withValidImage(uri -> {
            EmojiActivity.launch(MainActivity.this, uri, enterFrom, 626);
        });
    }

    /**
     * isVip always holds a value from the ViewModel constructor, so requireNonNull passes. The
     * gold item is hidden for VIP users, and the preview reloads once an image exists.
     */
    private void onVipStatusChanged(Boolean isVip) {
        if (Objects.requireNonNull(isVip)) {
            goldCatalog.setVisibility(View.GONE);
        } else {
            goldCatalog.setVisibility(View.VISIBLE);
        }
        if (((MainViewModel) presenter).imageUri.getValue() != null) {
            showImage(((MainViewModel) presenter).imageUri.getValue());
        }
    }

    /**
     * Passes an age limit of 86,400,000 ms, which is 24 hours.
     */
    private static void clearOldCache(String photoDirectory) throws Exception {
        FileUtil2.deleteExpiredFiles(photoDirectory, 86400_000);
    }

    /**
     * Writing the Uri back under "uri_image" makes a recreated activity start from the latest
     * edited image rather than the first one. The image is loaded from the ViewModel's value; this
     * is the same Uri when the call comes from the observer.
     */
    private void showImage(Uri imageUri) {
        getIntent().putExtra("uri_image", imageUri);
        ImageLoader.with(this)
                .load(((MainViewModel) presenter).imageUri.getValue())
                .applyPreviewOptions()
                .into(mainImage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // useVipMaterial is restored only when it was saved as true; otherwise it stays unset.
        if (savedInstanceState.getBoolean("use vip material", false)) {
            ((MainViewModel) presenter).useVipMaterial.setValue(true);
        }
        if (savedInstanceState.getBoolean("should popup wallpaper setting dialog", false)) {
            showWallpaperSetPopup = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only when the LiveData holds a value, so an unset state stays unset
        // after restore.
        if (((MainViewModel) presenter).useVipMaterial.getValue() != null) {
            outState.putBoolean("use vip material", ((MainViewModel) presenter).useVipMaterial.getValue());
        }
        outState.putBoolean("should popup wallpaper setting dialog", showWallpaperSetPopup);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two rating checks run in order. If either shows a dialog (a non-null return), all
        // flags are cleared and the wallpaper popup is skipped for this resume.
        if (showFiveStarCheck2 && FiveStarDialog.showIfNeeded(this, "five_start", "2") != null) {
            showFiveStarCheck2 = false;
            showFiveStarCheck3 = false;
            showWallpaperSetPopup = false;
            finishing = false;
            return;
        }
        if (showFiveStarCheck3 && FiveStarDialog.showIfNeeded(this, "five_start", "3") != null) {
            showFiveStarCheck2 = false;
            showFiveStarCheck3 = false;
            showWallpaperSetPopup = false;
            finishing = false;
            return;
        }
        showFiveStarCheck2 = false;
        showFiveStarCheck3 = false;
        // With no rating dialog shown, a pending wallpaper popup opens the save screen through
        // finishActivity. The finishing flag is reset to false on every path.
        if (showWallpaperSetPopup) {
            showWallpaperSetPopup = false;
            finishing = false;
            finishActivity();
        } else {
            finishing = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFinishing();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the observer from calling finish or touching views after destruction;
        // doFinally still dismisses the loading dialog.
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
        super.onDestroy();
    }
    /**
     * Trace on a 1080x1920 screen: the limits are 1404x2496. A 3000x4000 image has its height
     * capped to 2496, giving a width of 2496*3000/4000 = 1872. That width exceeds 1404, so the
     * height becomes 2496*1404/1872 = 1872 and the width 1404, keeping the 3:4 ratio.
     */
    private void compressAndSetImage(Uri imageUri) {
        ImageSize size;
        try {
            // A failed size read is treated as a possible permission problem. Without read
            // permission it asks under 254 and retries later; with permission already held, the
            // error is real, so it shows a toast with the message and closes.
            size = ImageSaver.getImageSize(this, imageUri);
        } catch (Exception e) {
            Log.e("MainActivity", "compressAndSetImage: ", e);
            pendingImageUri = imageUri;
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                EasyPermissions.requestPermissions(this, getString(R.string.request_storage_permission_for_download), 254, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                ToastUtils.show(getString(R.string.something_is_error) + e.getMessage(), 2000);
                finish();
            }
            return;
        }

        int outWidth = size.getWidth();
        int outHeight = size.getHeight();

        RequestBuilder<Bitmap> builder = ImageLoader.with(this)
                .asBitmap()
                .load(imageUri)
                .applyDecodeOptions();

        // 1.3 两个长边
        WindowManager wm = getWindowManager();
        Display defaultDisplay = wm.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int overWidth = (int) (1.3f * point.x);
        int overHeight = (int) (1.3f * point.y);
        // Zero dimensions skip the override, so the bitmap loads at whatever size the decode
        // options give.
        if (outWidth != 0 && outHeight != 0) {
            int width = outWidth;
            int height = outHeight;
            if (height > overHeight) {
                height = overHeight;
                width = height * outWidth / outHeight;
            }

            if (width > overWidth) {
                height = height * overWidth / width;
                width = overWidth;
            }

            builder = builder.override(width, height);
        }

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(this);

        // submit() starts the load when the chain is built. Future::get then blocks on the io
        // thread, and the bitmap is saved under a timestamped name before results return to the
        // main thread.
        Single<Uri> singleOperation = Single.just(builder.submit())
                .observeOn(Schedulers.io())
                .map(Future::get)
                .flatMap(this::saveCompressedBitmap)
                .observeOn(AndroidSchedulers.mainThread());
        // doFinally dismisses the loading dialog after success, error or disposal alike.
        singleOperation.doFinally(loadingDialog::dismissDialog)
                .subscribe(new SingleObserver<Uri>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compressDisposable = d;
                    }

                    @Override
                    public void onSuccess(Uri uri) {
                        onImageReady(uri);
                    }

                    // Setting imageUri redraws the preview through the observer before the
                    // optional auto-open.
                    private void onImageReady(Uri uri) {
                        if (presenter != null && ((MainViewModel) presenter).imageUri != null) {
                            ((MainViewModel) presenter).imageUri.setValue(uri);
                        }
                        openAutoTarget(uri);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("MainActivity", "onError: ", e);
                        showToast(getString(R.string.something_is_error));
                        finish();
                    }
                });
    }

    private SingleSource<Uri> saveCompressedBitmap(Bitmap bitmap) throws Exception {
        return ImageSaver.saveToDirectory(this,
                photoDirectory,
                "compress_" + System.currentTimeMillis(),
                bitmap);
    }
    /**
     * Ensures the auto-open happens at most once per instance, for example when compression is
     * retried. It is not kept in saved state.
     */
    private boolean hasAutoEntered = false;
    /**
     * On the first call with a target set, it opens FilterActivity with autoEnterTo under 626.
     * Every other call only reports: enterFrom 9 gives "2", 101 gives "1", and any other value
     * reports nothing.
     */
    private void openAutoTarget(Uri imageUri) {
        if (hasAutoEntered || autoEnterTo == -1) { // 其它情况,未指定或只打开一次
            switch (enterFrom) {
                case 9:
                    AnalyticsReporter.reportEditMainF("2");
                    break;
                case 101:
                    AnalyticsReporter.reportEditMainF("1");
                    break;
                default:
                    break;
            }
        } else {
            hasAutoEntered = true;
            FilterActivity.startWithAutoEnter(this,
                    imageUri, enterFrom, autoEnterTo, 626);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // A cancelled or empty pick finishes the activity in onActivityResult.
        startActivityForResult(intent, 2141);
    }

    private void showGiveUpDialog() {
        // The "return dialog" tag here must match the tag checked in onDialogClick.
        new CommonAlertDialog.Builder()
                .setMessage((CharSequence) getString(R.string.sure_give_up))
                .setPositiveButton(getString(android.R.string.ok), R.drawable.bg_white_contour_ring)
                .setNegativeButton(getString(android.R.string.cancel), R.drawable.bg_yellow_ring)
                .show(this, "return dialog");
    }

    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    private void retryCompress() {
        // Prefers the Uri whose read failed and falls back to the current image.
        compressAndSetImage(pendingImageUri != null ? pendingImageUri : ((MainViewModel) presenter).imageUri.getValue());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 254) {
            retryCompress();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 读取权限被拒绝,弹出提示框提示用户
        if (requestCode == 254 ||
                requestCode == 878) {
            // Only a permanent denial shows the rationale dialog; a plain denial leaves the screen
            // without a new image.
            if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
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
            // An OK from SaveActivity means the image was saved, so this screen closes too.
            case 239:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            case 2141:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    compressAndSetImage(data.getData());
                } else {
                    finish();
                }
                break;
            case 254:
                // Returning under 254 re-checks read permission: it retries when granted and
                // closes otherwise.
                if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    retryCompress();
                } else {
                    finish();
                }
                break;
            case 626:
                // An edited Uri replaces the current image, and the observer redraws it. The
                // is_use_vip flag only ever sets useVipMaterial to true here.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    ((MainViewModel) presenter).imageUri.setValue(data.getData());
                    if (data.getBooleanExtra("is_use_vip", false)) {
                        ((MainViewModel) presenter).useVipMaterial.setValue(true);
                    }
                } else if (resultCode == 4343) {
                    // Result 4343 always finishes. With error_bool set, it also stops the
                    // ViewModel's relock on detach and passes the data back as RESULT_CANCELED.
                    if (data != null) {
                        if (data.getBooleanExtra("error_bool", false)) {
                            ((MainViewModel) presenter).disableUnlock();
                            setResult(Activity.RESULT_CANCELED, data);
                        }
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public MainViewModel createPresenter() {
        return new MainViewModel(this);
    }

    @Override
    public void onDialogClick(CommonDialog dialog, View v, int which) {
        String tag = dialog.getTag();
        int id = v.getId();
        if ("return dialog".equals(tag)) {
            // The positive button runs finishActivity, which opens SaveActivity only if the image
            // passes validation, and then finishes this screen straight away.
            if (id == R.id.dialog_positive) {
                dialog.dismissDialog();
                finishActivity();
                finish();
            } else if (id == R.id.dialog_negative) {
                dialog.dismissDialog();
            }
        }
    }

    @Override
    public void onDialogDismissed() {

    }
}

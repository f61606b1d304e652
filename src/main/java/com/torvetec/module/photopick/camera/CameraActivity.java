/*
 * Runs the photo-capture page. readIntentExtras stores the title and the scan, crop and from-album
 * flags. A camera preview only starts once camera permission is held, and that same check attaches
 * the shutter and reverse listeners. Pressing the shutter shows a blocking LoadingDialog and calls
 * takePicture. The callback registered in bindListeners hands the picture to
 * CameraPresenter.capturePhoto, which calls back into onPictureTaken. There the dialog is closed
 * and the image URI goes either to PhotoScanActivity or to onPhotoPicked. Analytics events are
 * reported when the page opens, and on album, shutter and exit actions.
 */
package com.torvetec.module.photopick.camera;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.cameraview.EasyCameraView;
import com.google.android.cameraview.h_2;
import com.google.android.cameraview.i_2;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.photopick.R;
import com.torvetec.module.photopick.album.AlbumActivity;
import com.torvetec.module.photopick.base.PhotoPickBaseActivity;
import com.torvetec.module.photopick.scan.PhotoScanActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CameraActivity extends PhotoPickBaseActivity implements View.OnClickListener, CameraContract {

    /**
     * Navigation title; falls back to a string resource when the "photopick_title" extra is
     * missing or empty.
     */
    private String title;
    private boolean cropEnabled;
    /**
     * Decides in onPictureTaken whether a captured photo goes to PhotoScanActivity; it is also
     * forwarded with the crop flag to AlbumActivity.
     */
    private boolean scanEnabled;
    //是否来自相册画面
    private boolean fromAlbumMode;
    private TextView photoButton;
    private ImageView takeButton;
    private TextView reverseButton;
    private EasyCameraView cameraView;

    /**
     * Built on the first shutter press and set back to null after each result, so every capture
     * gets a fresh dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set before the first camera permission request so onResume does not ask again on each return
     * to the foreground. Nothing in this class sets it back to false.
     */
    private boolean cameraPermissionRequested;

    @Override
    public BasePresenter2 createPresenter() {
        return buildPresenter();
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void configureNavigationBar(NavigationBarHelper navigationBarHelper) {
        navigationBarHelper.getCenterTitle().setTextSize(16.5f);
        navigationBarHelper.getCenterTitle().setTextColor(0xFFFFFFFF);
        // Uses the title resolved in readIntentExtras.
        navigationBarHelper.setCenterTitle(title);
        navigationBarHelper.setLeftIcon(R.mipmap.photopick_camera_ic_close);
        navigationBarHelper.setLeftWord(getString(R.string.button_close));
        // The close button goes through exitPage, the same path as the back key, so both report
        // "camerapage_back".
        navigationBarHelper.getLeftButton().setOnClickListener(v -> onCloseClicked(v));
    }

    private void onCloseClicked(View v) {
        exitPage();
    }

    @Override
    public void readIntentExtras(Bundle savedInstanceState) {
        title = getIntent().getStringExtra("photopick_title");
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.photopick_camera_title);
        }
        // All three flags default to false when the extras are absent.
        scanEnabled = getIntent().getBooleanExtra("photopick_scan_enable", false);
        cropEnabled = getIntent().getBooleanExtra("photopick_crop_enable", false);
        fromAlbumMode = getIntent().getBooleanExtra("from_album_mode", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.photopick_camera_activity;
    }

    @Override
    public void initViews() {
        photoButton = findViewById(R.id.photopick_camera_photo_btn);
        takeButton = findViewById(R.id.photopick_camera_take_btn);
        reverseButton = findViewById(R.id.photopick_camera_reverse_btn);
        cameraView = findViewById(R.id.photopick_camera_view);
        // checkCameraPermission is also run from onResume; handing it to the view lets the view
        // trigger the same check.
        cameraView.setPermissionHandler(this::checkCameraPermission);
        cameraView.reverseFacing();
    }

    @Override
    public void bindListeners() {
        photoButton.setOnClickListener(this);
        // The callback forwards its argument to the presenter. The cast holds because
        // createPresenter returns buildPresenter's CameraPresenter.
        cameraView.setPictureCallback(new h_2() {
            @Override
            public void a(i_2 picture) {
                ((CameraPresenter) presenter).capturePhoto(picture);
            }
        });
    }

    /**
     * Must keep returning a CameraPresenter, since the picture callback casts presenter to that
     * type.
     */
    public CameraPresenter buildPresenter() {
        return new CameraPresenter(this);
    }

    /**
     * need check Camera Permission
     */
    @AfterPermissionGranted(11111)
    private void checkCameraPermission() {
        // Shutter and reverse listeners are attached only here, so those buttons do nothing until
        // camera permission is held. On a grant, EasyPermissions reruns this method through the
        // @AfterPermissionGranted(11111) annotation, which starts the preview.
        if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            takeButton.setOnClickListener(this);
            reverseButton.setOnClickListener(this);
            cameraView.startPreview();
        } else if (!cameraPermissionRequested) {
            // Marked before requesting, so a refusal leads to no further automatic prompts from
            // onResume.
            cameraPermissionRequested = true;
            EasyPermissions.requestPermissions(this, "", 11111, new String[]{Manifest.permission.CAMERA});
        }
    }


    /**
     *  check store permission, then open the album
     */
    @AfterPermissionGranted(11112)
    private void checkStorePermission() {
        // Unlike the camera check, this asks again on every photo-button press while storage
        // permission is missing. After a grant, request code 11112 reruns it and the album opens.
        if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            Intent intent = new Intent(this, AlbumActivity.class);
            // Tells AlbumActivity it was opened from here, and passes the crop and scan flags
            // through unchanged.
            intent.putExtra("from_camera_mode", true);
            intent.putExtra("photopick_crop_enable", cropEnabled);
            intent.putExtra("photopick_scan_enable", scanEnabled);
            startActivity(intent);
        } else {
            EasyPermissions.requestPermissions(this, "", 11112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandlerUtils.post(this, () -> trackCameraPage());
    }

    private static void trackCameraPage() {
        AnalyticsReporter.reportByName("camerapage_f000");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview stops on pause; onResume restarts it through checkCameraPermission.
        cameraView.stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkCameraPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back key and close button share exitPage.
        exitPage();
    }

    @Override
    public void onClick(View v) {
        if (v == photoButton) {
            if (fromAlbumMode) {
                finish();
            } else {
                checkStorePermission();
            }

            // Reported in both branches, whether the page finishes or opens the album.
            AnalyticsReporter.reportByName("camerapage_album_a000");
        } else if (v == takeButton) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog();
                // Not cancelable, so the user cannot close it while a capture is pending; only
                // onPictureTaken dismisses it.
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show(this);

            // The result comes back asynchronously: picture callback, then
            // CameraPresenter.capturePhoto, then onPictureTaken.
            cameraView.takePicture();

            AnalyticsReporter.reportByName("camerapage_take_a000");
        } else if (v == reverseButton) {
            cameraView.reverseFacing();
        }
    }

    @Override
    public void onPictureTaken(Uri imageUri, boolean success) {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            // Cleared so the next shutter press builds a new dialog.
            loadingDialog = null;
        }
        if (success) {
            if (scanEnabled) {
                Intent intent = new Intent(this, PhotoScanActivity.class);
                // The scan page receives the image URI under "uri_image"; crop is not forwarded on
                // this path.
                intent.putExtra("uri_image", imageUri);
                startActivity(intent);
            } else {
                onPhotoPicked(imageUri);
            }
        } else {
            // Also reached when the presenter's save pipeline emits an error, because it reports
            // failure through this same method.
            Toast.makeText(context, "拍摄失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void exitPage() {
        finish();
        AnalyticsReporter.reportByName("camerapage_back");
    }
}

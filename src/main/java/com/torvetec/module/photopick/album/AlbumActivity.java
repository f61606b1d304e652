/*
 * Shows local images in a three-column grid with a camera tile first, and sends a tapped photo to
 * cropping, scanning or a direct pick depending on intent extras. initViews checks storage
 * permission. When it is granted, AlbumPresenter scans and later calls showPhotos; otherwise an
 * in-app explanation dialog or a denied panel appears, chosen by two flags kept in MMKV. The
 * system request goes through an ActivityResultLauncher whose callback either loads the albums or
 * records the denial. The camera tile needs camera permission, requested through EasyPermissions,
 * before CameraActivity starts.
 */
package com.torvetec.module.photopick.album;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.commerce.util.LogUtils;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.common.util.kit.MmkvUtils;
import com.torvetec.module.framework.base.view.widget.recyclerview.GapItemDecoration;
import com.torvetec.module.framework.base.view.widget.recyclerview.ListenClickAdapter;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.photopick.R;
import com.torvetec.module.photopick.base.PhotoPickBaseActivity;
import com.torvetec.module.photopick.camera.CameraActivity;
import com.torvetec.module.photopick.crop.PhotoCropActivity;
import com.torvetec.module.photopick.scan.PhotoScanActivity;

import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 专辑选图页。
 */
public class AlbumActivity extends PhotoPickBaseActivity implements AlbumView {

    private AlbumAdapter adapter;
    private String photoTitle;
    private final boolean enabled = true;
    // 权限被拒绝时的提示页
    private FrameLayout permissionDeniedView;
    // 请求权限按钮
    private TextView requestPermissionButton;
    // 模拟权限弹窗
    private LinearLayout fakePermissionDialog;
    // 弹窗请求按钮
    private TextView fakeDialogRequestButton;
    // 弹窗拒绝按钮
    private TextView fakeDialogDeniedButton;
    /**
     * The AndroidX result API only accepts registrations made before the activity is started, so
     * this is registered while reading extras rather than in the click handlers that launch it.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;

    private FrameLayout bannerContainer;
    private RecyclerView photoList;

    private boolean cropEnabled = false;
    private boolean scanEnabled = false;
    /**
     * Set when this screen was opened in camera mode; the camera tile then just closes the album.
     */
    private boolean fromCameraMode = false;

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {
        navigationBarHelper.getCenterTitle().setTextSize(16.5f);
        navigationBarHelper.getCenterTitle().setTextColor(Color.WHITE);
        // The bar always shows the fixed album string; the photopick_title extra only reaches
        // CameraActivity.
        navigationBarHelper.setCenterTitle(getResources().getString(R.string.photopick_album_title));

        // The back arrow and system back both go through exitAlbum, so either exit is reported as
        // album_back.
        navigationBarHelper.getLeftButton().setOnClickListener(v -> onNavigationClick(v));
    }

    private void onNavigationClick(View v) {
        exitAlbum();
    }

    @Override
    public void readIntentExtras(Bundle extras) {
        // Must come before any request is launched, since requestStoragePermission uses the
        // launcher directly.
        registerPermissionLauncher();
        fromCameraMode = getIntent().getBooleanExtra("from_camera_mode", false);
        photoTitle = getIntent().getStringExtra("photopick_title");
        // A missing or empty title falls back to the album title string.
        if (TextUtils.isEmpty(photoTitle)) {
            photoTitle = getResources().getString(R.string.photopick_album_title);
        }
        scanEnabled = getIntent().getBooleanExtra("photopick_scan_enable", false);
        cropEnabled = getIntent().getBooleanExtra("photopick_crop_enable", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.photopick_album_activity;
    }

    @Override
    public void initViews() {
        bannerContainer = findViewById(R.id.fl_banner_container);
        photoList = findViewById(R.id.photopick_album_activity_rv_photos);
        permissionDeniedView = findViewById(R.id.fl_permission_denied);
        requestPermissionButton = findViewById(R.id.tv_permission_request);
        fakePermissionDialog = findViewById(R.id.ll_fake_permission_dialog);
        fakeDialogRequestButton = findViewById(R.id.tv_fake_dialog_request_permission);
        fakeDialogDeniedButton = findViewById(R.id.tv_fake_dialog_denied);

        GridLayoutManager layout = new GridLayoutManager(this, 3);
        photoList.setLayoutManager(layout);
        photoList.addItemDecoration(new GapItemDecoration(DensityUtils.dp2px(1.0F)));

        // Runs last, so every view it shows or hides is already bound.
        checkPermission();
    }

    @Override
    public AlbumPresenter createPresenter() {
        return new AlbumPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandlerUtils.post(this, () -> {
            reportAlbumEntered();
        });
    }

    private static void reportAlbumEntered() {
        AnalyticsReporter.reportByName("album_f000");
    }

    @Override
    public void showPhotos(String albumName, List<Uri> photos) {
        // The first result builds the adapter with the camera tile. Later results only swap the
        // list and redraw, keeping the same click listener.
        if (adapter == null) {
            adapter = new AlbumAdapter(this, photos, true);
            adapter.setOnItemClickListener(new ListenClickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Position 0 is the camera tile because the adapter was created with
                    // showCamera true.
                    if (position == 0) {
                        if (fromCameraMode) {
                            finish();
                        } else {
                            checkCameraPermission();
                        }
                        AnalyticsReporter.reportByName("album_take_a000");
                    } else {
                        // getUri subtracts one for the camera tile, so position 1 is the first
                        // photo.
                        Uri uri = adapter.getUri(position);
                        // Crop takes priority over scan, and the crop screen is also given the
                        // scan flag.
                        if (cropEnabled) {
                            Intent intent = new Intent(AlbumActivity.this, PhotoCropActivity.class);
                            intent.putExtra("uri_image", uri);
                            intent.putExtra("photopick_scan_enable", scanEnabled);
                            startActivityForResult(intent, -1);
                        } else if (scanEnabled) {
                            Intent intent = new Intent(AlbumActivity.this, PhotoScanActivity.class);
                            intent.putExtra("uri_image", uri);
                            startActivityForResult(intent, -1);
                        } else {
                            // With neither crop nor scan enabled, the tapped Uri goes straight to
                            // onPhotoPicked.
                            onPhotoPicked(uri);
                        }
                        AnalyticsReporter.reportByName("album_photo_a000");
                    }
                }

                @Override
                public boolean onItemLongClick(View v, int position) {
                    return false;
                }
            });
            photoList.setAdapter(adapter);
        } else {
            adapter.setUris(photos);
            adapter.notifyDataSetChanged();
        }
    }

    private void exitAlbum() {
        finish();
        AnalyticsReporter.reportByName("album_back");
    }

    @Override
    public void onBackPressed() {
        exitAlbum();
    }

    @Override
    public void showEmptyView() {
    }

    /**
     * Only the first album is shown, through showPhotos; this album list is not displayed.
     */
    @Override
    public void showAlbums(List<Album> albums) {

    }

    @AfterPermissionGranted(1111)
    private void checkPermission() {
        // Both read and write storage are required; otherwise the stored flags decide which panel
        // appears.
        if (EasyPermissions.hasPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
            photoList.setVisibility(View.VISIBLE);
            ((AlbumPresenter) presenter).loadAlbums();
        } else {
            checkFakePermissionState();
        }
    }

    /**
     * The annotation lets EasyPermissions call this method again when request 1112 comes back
     * granted, so the camera then opens.
     */
    @AfterPermissionGranted(1112)
    private void checkCameraPermission() {
        if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("photopick_scan_enable", scanEnabled);
            intent.putExtra("photopick_title", photoTitle);
            intent.putExtra("from_album_mode", true);
            startActivity(intent);
        } else {
            EasyPermissions.requestPermissions(this, "",
                    1112,
                    new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * On a first visit with no stored decision, the in-app dialog is shown. After a decision, the
     * denied panel appears only if a denial was stored, so a decision without a denial shows
     * neither. Once permission is granted, checkPermission never reaches this method.
     */
    private void checkFakePermissionState() {
        if (!MmkvUtils.INSTANCE.getBoolean("key_album_is_already_decided_fake_permission", false)) {
            showFakePermissionDialog();
        } else {
            if (MmkvUtils.INSTANCE.getBoolean("key_album_permission_denied", false)) {
                showPermissionDeniedView();
            }
        }
    }

    private void showFakePermissionDialog() {
        fakePermissionDialog.setVisibility(View.VISIBLE);
        fakeDialogRequestButton.setOnClickListener(v -> onFakeDialogRequestClick(v));
        fakeDialogDeniedButton.setOnClickListener(v -> onFakeDialogDeniedClick(v));
    }

    /**
     * Only the decided flag is stored here; a refusal in the system dialog is recorded later by
     * onPermissionResult.
     */
    private void onFakeDialogRequestClick(View v) {
        fakePermissionDialog.setVisibility(View.GONE);
        requestStoragePermission();
        MmkvUtils.INSTANCE.putBoolean("key_album_is_already_decided_fake_permission", true);
    }

    /**
     * Stores both flags, so later visits skip the dialog and open straight on the denied panel.
     */
    private void onFakeDialogDeniedClick(View v) {
        fakePermissionDialog.setVisibility(View.GONE);
        MmkvUtils.INSTANCE.putBoolean("key_album_is_already_decided_fake_permission", true);
        MmkvUtils.INSTANCE.putBoolean("key_album_permission_denied", true);
        showPermissionDeniedView();
    }

    private void showPermissionDeniedView() {
        permissionDeniedView.setVisibility(View.VISIBLE);
        // The button relaunches the system request, whose result comes back to onPermissionResult.
        requestPermissionButton.setOnClickListener(v -> onPermissionRequestClick(v));
    }

    private void onPermissionRequestClick(View v) {
        requestStoragePermission();
    }

    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onPermissionResult(result));
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // Counts as granted only when no requested permission came back false. An empty result map
        // comes from a cancelled request and does not count as granted.
        if (!result.isEmpty() && !result.containsValue(false)) {
            LogUtils.d("AlbumActivity", "[相册权限] 已获取，开始加载本地图片");
            // Hides the denied panel in case the grant came from its retry button.
            permissionDeniedView.setVisibility(View.GONE);
            ((AlbumPresenter) presenter).loadAlbums();
            photoList.setVisibility(View.VISIBLE);
        } else {
            LogUtils.e("AlbumActivity", "[相册权限] 未获取");
            // Persisting the denial makes later visits open on the denied panel.
            MmkvUtils.INSTANCE.putBoolean("key_album_permission_denied", true);
            showPermissionDeniedView();
        }
    }

    private void requestStoragePermission() {
        permissionLauncher.launch(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

}

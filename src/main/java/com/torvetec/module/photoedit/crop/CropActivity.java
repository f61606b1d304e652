/*
 * Lets the user crop a photo to a chosen aspect ratio and returns the cropped JPEG's file Uri to
 * the caller. The image comes from the "uri_image" extra, or from the system picker when that
 * extra is absent. Loading it swaps in a real "original" ratio entry and re-selects entry 0. The
 * ratio strip drives the crop frame through selectRatio, and confirming crops on an io thread,
 * writes under the files dir's crop folder, then sets the result and finishes. Background work is
 * tracked in one CompositeDisposable that onDestroy clears.
 */
package com.torvetec.module.photoedit.crop;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.dialog.StoragePermissionRationaleDialog;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.util.FileUtil2;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 裁剪Activity
 */
public class CropActivity extends CommonActivity<BasePresenter2> implements DialogFragmentInterface.OnDialogClickListener {

    /**
     * Uri of the most recently loaded image; reloadImage reuses it after a permission grant.
     */
    private Uri imageUri;

    private CropImageView cropImageView;

    private TextView pixelText;

    /**
     * Ratio entries in display order; index 0 is the "original" slot, which loadImage replaces
     * once the bitmap size is known.
     */
    private final List<CropRatio> ratios = new ArrayList<>();

    private RatioAdapter ratioAdapter;

    /**
     * Index into ratios of the highlighted entry, read by the adapter when binding to choose the
     * tint.
     */
    private int selectedRatio;

    private FrameLayout bannerAd;

    /**
     * Holds the in-flight Rx subscriptions so that onDestroy can dispose whatever has not yet
     * finished.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    @Override
    public BasePresenter2 createPresenter() {
        return createCropPresenter();
    }

    private static Intent createIntent(AppCompatActivity activity, Uri imageUri) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("uri_image", imageUri);
        return intent;
    }

    /**
     * Launches the crop screen for a result; the caller receives RESULT_OK with the saved file Uri
     * as data, or RESULT_CANCELED.
     */
    public static void start(AppCompatActivity activity, Uri imageUri,
                             int from,
                             int requestCode) {
        Intent intent = createIntent(activity, imageUri);
        intent.putExtra("enter_from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {
        // The same directory is both cleaned here and handed to cropAndSave, so saved crops and
        // cleanup share one folder under internal storage.
        final String saveDir = getFilesDir() + "/crop";
        // clean up expired files
        Single.just(saveDir)
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        this.disposable = disposable;
                        CropActivity.this.disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        cleanUp((String) o);
                    }

                    public void cleanUp(String path) {
                        // delete only drops the finished subscription from the composite without
                        // disposing it again.
                        CropActivity.this.disposables.delete(disposable);
                        FileUtil2.deleteExpiredFiles(path, 1000 * 60 * 60 * 24);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CropActivity.this.disposables.delete(disposable);
                    }
                });
        navigationBarHelper.setLeftTitle(getTitle().toString());
        navigationBarHelper.setRightTitle(getString(android.R.string.ok));
        // The right title acts as the confirm button, and the left button goes through the same
        // give-up confirmation as Back.
        navigationBarHelper.getRightTitle().setOnClickListener(v -> cropAndSave(saveDir, v));
        navigationBarHelper.getLeftButton().setOnClickListener(this::onRetryClick);
    }

    private void cropAndSave(final String saveDir, View view) {
        AnalyticsReporter.reportEditSure("3");
        // Frames of 100 px or less on either side are refused, so 101 x 101 is the smallest
        // accepted size.
        if (cropImageView.getFrameRect().width() <= 100 || cropImageView.getFrameRect().height() <= 100) {
            Toast.makeText(CropActivity.this, getString(R.string.this_image_is_under_the_min_size), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.showDialog(this);
        // getBitmap runs here on the main thread when the Single is built; only the crop and the
        // file write after observeOn(io) run in the background.
        Single.just(((BitmapDrawable) cropImageView.getDrawable()).getBitmap())
                .observeOn(Schedulers.io())
                .map(this::cropBitmap)
                .map(bitmap -> saveBitmap(saveDir, bitmap))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> dismissLoading(loadingDialog))
                .subscribe(new SingleObserver<Uri>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        this.disposable = disposable;
                        CropActivity.this.disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(Uri uri) {
                        onUriReady(uri);
                    }

                    public void onUriReady(Uri uri) {
                        if (uri == null) {
                            Toast.makeText(CropActivity.this, getString(R.string.something_is_error), Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                            return;
                        }
                        Intent data = new Intent();
                        data.setData(uri);
                        setResult(RESULT_OK, data);
                        // remove disposes the completed subscription and takes it out of the
                        // composite.
                        CropActivity.this.disposables.remove(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(CropActivity.this, getString(R.string.something_is_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        CropActivity.this.disposables.remove(disposable);
                    }
                });
    }

    /**
     * Copies the frame rectangle out of the source bitmap, with the float edges truncated to int;
     * for example a frame from (10.7, 20.2) sized 300.9 x 200.5 becomes a 300 x 200 region at (10,
     * 20).
     */
    private Bitmap cropBitmap(Bitmap bitmap) throws Exception {
        RectF frameRect = cropImageView.getFrameRect();
        return Bitmap.createBitmap(bitmap,
                (int) frameRect.left, (int) frameRect.top,
                (int) frameRect.width(), (int) frameRect.height(),
                null, false);
    }

    private static Uri saveBitmap(String saveDir, Bitmap bitmap) throws Exception {
        File savePath = new File(saveDir);
        // Throws only when the path is not already present and mkdirs also fails; the exception
        // then reaches the observer's onError.
        if (!savePath.isDirectory() && !savePath.exists() && !savePath.mkdirs()) {
            throw new IOException("cannot make dir");
        }
        File file = new File(saveDir, String.valueOf(System.currentTimeMillis()));
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        }
        return Uri.fromFile(file);
    }

    /**
     * Runs on success, on error and on disposal, so the screen closes after any save attempt.
     */
    private void dismissLoading(LoadingDialog loadingDialog) throws Exception {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
        }
        finish();
    }

    private void onRetryClick(View view) {
        finishActivity();
    }

    /**
     * Shows the give-up confirmation; the buttons' outcome comes back through onDialogClick.
     */
    private void finishActivity() {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder();
        builder.setMessage((CharSequence) getString(R.string.sure_give_up))
                .setPositiveButton(getString(android.R.string.ok), R.drawable.bg_white_contour_ring)
                .setNegativeButton(getString(android.R.string.cancel), R.drawable.bg_yellow_ring);
        builder.show(this, "return dialog");
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public void initBundle(@Nullable Bundle savedInstanceState) {
        // Both the original and free entries start at 0 x 0; the original one is later replaced
        // with the bitmap's real dimensions.
        ratios.add(new CropRatio(0, 0, getString(R.string.original), R.mipmap.cutting_original));
        ratios.add(new CropRatio(0, 0, getString(R.string.free), R.mipmap.cutting_free));
        ratios.add(new CropRatio(1, 1, "1 x 1", R.mipmap.cutting_1x1));
        ratios.add(new CropRatio(3, 4, "4 x 3", R.mipmap.cutting_3x4));
        ratios.add(new CropRatio(2, 3, "3 x 2", R.drawable.cutting_2x3));
        ratios.add(new CropRatio(9, 16, "16 x 9", R.drawable.cutting_9x16));

        // Starts with the original entry highlighted, matching the selectRatio(0) performed after
        // loading.
        selectedRatio = 0;

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    public void initViews() {
        cropImageView = (CropImageView) findViewById(R.id.crop_img);
        pixelText = (TextView) findViewById(R.id.crop_pixel_tv);

        RecyclerView ratioView = (RecyclerView) findViewById(R.id.crop_ratio);
        ratioView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ratioAdapter = new RatioAdapter();
        ratioView.setAdapter(ratioAdapter);

        // Every frame change refreshes the pixel size label.
        cropImageView.setFrameChangeListener(this::updateFrameSizeText);

        Uri uri = getIntent().getParcelableExtra("uri_image");
        // With no Uri extra, the system picker opens and loading continues in onActivityResult.
        if (uri == null) {
            pickImage();
        } else {
            loadImage(uri);
        }
        bannerAd = (FrameLayout) findViewById(R.id.crop_banner_ad);
    }

    private void updateFrameSizeText(RectF rect) {
        // %.0f rounds to whole pixels, so a 1023.6 x 767.4 frame reads "1024 x 767"; Locale.US
        // keeps ASCII digits whatever the device locale is.
        pixelText.setText(String.format(Locale.US, "%.0f x %.0f", rect.width(), rect.height()));
    }


    @NonNull
    public CropPresenter createCropPresenter() {
        return new CropPresenter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // This request code must match the one checked in onPermissionsDenied and
        // onActivityResult.
        if (requestCode == 234) {
            reloadImage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The rationale dialog appears only once the read permission is permanently denied; a
        // plain denial does nothing here.
        if (requestCode == 234
                && EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            StoragePermissionRationaleDialog dialog = new StoragePermissionRationaleDialog();
            dialog.setMessage(getString(R.string.request_storage_permission_for_download));
            dialog.showDialog(this);
        }
    }

    private void reloadImage() {
        loadImage(imageUri);
    }

    /**
     * Loads the image as an ARGB_8888 bitmap without animation; cropAndSave later casts the view's
     * drawable to BitmapDrawable to read it back.
     */
    private void loadImage(Uri uri) {
        imageUri = uri;
        ImageLoader.with(this)
                .asBitmap()
                .load(uri)
                .dontAnimate()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(new ImageViewTarget<Bitmap>(cropImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Replaces the placeholder at index 0 so the list keeps the same length
                        // and order; a null resource keeps a 0 x 0 entry.
                        ratios.remove(0);
                        if (resource == null) {
                            ratios.add(0, new CropRatio(0, 0, getString(R.string.original), R.mipmap.cutting_original));
                        } else {
                            ratios.add(0, new CropRatio(resource.getWidth(), resource.getHeight(), getString(R.string.original), R.mipmap.cutting_original));
                        }
                        cropImageView.setImageBitmap(resource);
                        // selectRatio always notifies position 0, which rebinds the replaced
                        // original entry and applies its ratio to the new image.
                        selectRatio(0);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 234) {
            // Coming back with this code, the screen closes unless the read permission is now
            // held.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                finish();
            } else {
                reloadImage();
            }
        } else if (requestCode == 3445) {
            // A cancelled pick or a missing Uri closes the screen, since there is nothing to crop.
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                finish();
            } else {
                loadImage(data.getData());
            }
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The request code must match the 3445 branch in onActivityResult.
        startActivityForResult(intent, 3445);
    }

    private void selectRatio(int position) {
        int oldPos = selectedRatio;
        selectedRatio = position;
        // Rebinds both the old and the new item so only one is highlighted; choosing the same
        // entry just rebinds it twice.
        ratioAdapter.notifyItemChanged(oldPos);
        ratioAdapter.notifyItemChanged(selectedRatio);
        cropImageView.setRatio(ratios.get(selectedRatio).getRatio());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void onDialogClick(CommonDialog dialog, View view, int id) {
        int viewId = view.getId();
        // Positive confirms giving up and closes without setting a result; negative only closes
        // the dialog.
        if (viewId == R.id.dialog_positive) {
            dialog.dismissDialog();
            finish();
        } else if (viewId == R.id.dialog_negative) {
            dialog.dismissDialog();
        }
    }

    /**
     * Binds ratios directly and reads selectedRatio, so any change to either list must be followed
     * by a notify call.
     */
    private class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
        @NonNull
        @Override
        public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {
            return createItemHolder(viewGroup, itemType);
        }

        @NonNull
        public RatioViewHolder createItemHolder(@NonNull ViewGroup viewGroup, int itemType) {
            View view = LayoutInflater.from(CropActivity.this).inflate(
                    R.layout.item_crop_ratio, viewGroup, false);
            return new RatioViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RatioViewHolder itemHolder, int position) {
            bindItemHolder(itemHolder, position);
        }

        public void bindItemHolder(@NonNull RatioViewHolder itemHolder, int position) {
            itemHolder.bind(ratios.get(position), selectedRatio == position);
        }

        @Override
        public int getItemCount() {
            return ratios.size();
        }

        class RatioViewHolder extends RecyclerView.ViewHolder {

            ImageView ratioImage;
            TextView ratioText;

            RatioViewHolder(@NonNull View itemView) {
                super(itemView);
                ratioImage = itemView.findViewById(R.id.item_ratio_img);
                ratioText = itemView.findViewById(R.id.item_ratio_tv);
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View view) {
                int position = getAdapterPosition();
                // getAdapterPosition is negative when the holder is no longer bound, for example
                // during a pending layout; such clicks are ignored.
                if (position < 0) {
                    return;
                }
                selectRatio(position);
            }

            /**
             * Applies the selected or unselected tint with SRC_IN, so the icon's shape keeps its
             * alpha while its colour is replaced.
             */
            void bind(CropRatio cropRatio, boolean isSelected) {
                ratioImage.setImageResource(cropRatio.getIconRes());
                ratioText.setText(cropRatio.getName());
                if (isSelected) {
                    ratioImage.getDrawable().setColorFilter(Color.parseColor("#F5A623"), PorterDuff.Mode.SRC_IN);
                    ratioText.setTextColor(Color.parseColor("#f5a623"));
                } else {
                    ratioImage.getDrawable().setColorFilter(Color.parseColor("#62666A"), PorterDuff.Mode.SRC_IN);
                    ratioText.setTextColor(Color.parseColor("#62656a"));
                }
            }
        }
    }

}

/*
 * Shows one template's detail page with a sized preview (a static cover or a downloaded GIF),
 * unlock or ready hints, and a config button that leads toward editing. start passes the MouldBean
 * and a boolean extra. initBundle finishes the page with code 12 when the bean has no download
 * URL. Otherwise onCreate builds the MouldItem through DetailPresenter and binds the preview.
 * Tapping config shows the mask dialog when the item is available, otherwise it calls
 * presenter.onVipCheck. The dialog marks the item prepared and opens the photo picker (request
 * 499), and the picked image goes to the editor (request 500), whose codes 10 and 11 close this
 * page.
 */
package com.torvetec.module.figureedit.ui.detail;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torvetec.module.common.CommonSp;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.download.DownloadTask;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.AnimatorUtils;
import com.torvetec.module.common.util.ClickUtils;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.common.util.toast.ToastUtils;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.bean.MouldItem;
import com.torvetec.module.figureedit.repository.MouldDownloader;
import com.torvetec.module.framework.image.ImageLoader;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 详情页
 */
public class DetailActivity extends CommonActivity<DetailPresenter> implements DownloadTask.DownloadCallback {

    private MouldDownloader repository;
    private CommonSp prefs;

    private MouldBean mould;
    private MouldItem figure;

    private TextView tipsStateView;
    private TextView tipsView;
    private TextView configView;
    private ViewGroup adContainer;
    private GifImageView previewView;
    private ImageView clickView;

    /**
     * Built once in initDisplay with a 4dp radius.
     */
    private RoundedCorners cornerTransform;
    private ValueAnimator animator;

    private SimpleMaskDialog maskDialog;

    /**
     * True once the item is downloaded or the mask dialog reports ready. It switches the tip text
     * and the analytics event names, and it decides whether showMask goes straight to the photo
     * picker.
     */
    private boolean prepared = false;
    /**
     * Preference key of the one-time click hint. It is non-null only while the hint has not been
     * dismissed, and it is only set after prefs, so the config listener can use prefs whenever it
     * is non-null.
     */
    private String animKey;
    /**
     * Filled lazily in initDisplay; a zero width or height means it has not been read yet.
     */
    private Point screenSize = new Point();

    /**
     * Returns false without launching when fig is null. The boolean is read back in
     * onActivityResult and forwarded to the editor.
     */
    public static boolean start(Activity activity, MouldBean fig, boolean figure, int requestCode) {
        if (fig == null)
            return false;
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("parcelable", fig);
        intent.putExtra("bool", figure);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    public DetailPresenter createPresenter() {
        return new DetailPresenter(this);
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper helper) {
        helper.getLeftButton().setOnClickListener(v -> {
            // The back arrow and the back key both finish with code 11 and report a back event.
            if (ClickUtils.isClickAllowed()) finishWithResult(true, 11);
        });
    }

    @Override
    public void initBundle(Bundle bundle) {
        repository = MouldDownloader.getInstance(this);
        MouldBean fig = getIntent().getParcelableExtra("parcelable");
        this.mould = fig;
        // Without a download URL the page cannot proceed, so it shows a toast and finishes with
        // code 12; onCreate skips loadFigure for a finishing activity.
        if (fig != null && !TextUtils.isEmpty(fig.downloadUrl)) {
            initAnimKey();
            initDisplay();
        } else {
            showToast(getString(R.string.unknown_mould));
            finishWithResult(false, 12);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_figure_detail;
    }

    @Override
    public void initView() {
        previewView = findViewById(R.id.iv_preview);
        configView = findViewById(R.id.tv_config);
        clickView = findViewById(R.id.iv_click);
        tipsStateView = findViewById(R.id.tv_tips_state);
        tipsView = findViewById(R.id.tv_tips);
        adContainer = findViewById(R.id.fl_bottom_ad_container);
    }

    @Override
    public void initListeners() {
        configView.setOnClickListener((v) -> {
            if (ClickUtils.isClickAllowed()) {
                // The first tap stores the hint key as seen, so initAnimKey leaves animKey null on
                // later visits and startAnimation picks the idle pulse instead.
                if (animKey != null) {
                    prefs.putBoolean(animKey, true);
                    animKey = null;
                    hideClickAnimation();
                }
                if (figure.isAvailable()) showMask();
                else presenter.onVipCheck();
                // The event name is chosen by prepared at the moment of the tap.
                AnalyticsReporter.reportByName(prepared
                        ? "cut_detaildone_a000"
                        : "cut_detail_a000");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadFigure needs mould, presenter and the views, and runs only while the page is not
        // finishing.
        if (!isFinishing()) {
            loadFigure();
            //page显示
            HandlerUtils.post(this, () -> AnalyticsReporter.reportByName(prepared
                    ? "cut_detaildone_f000"
                    : "cut_detail_f000"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted on each onStart; startAnimation cancels any running animator first.
        startAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The picked image URI arrives under uri_image. The editor then opens for this item's
            // mould with the boolean extra from start and request code 500.
            case 499:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getParcelableExtra("uri_image");
                    if (uri != null) {
                        boolean figure = getIntent().getBooleanExtra("bool", false);
                        presenter.openEdit(this.figure.mould, uri, figure, 500);
                    }
                }
                break;
            case 500:
                // Editor codes 10 and 11 close this page with the same code and report no back
                // event; 12 only shows a failure toast and keeps the page open.
                switch (resultCode) {
                    case 10: finishWithResult(false, 10); break;
                    case 11: finishWithResult(false, 11); break;
                    case 12: Toast.makeText(DetailActivity.this, R.string.figure_progress_failed, Toast.LENGTH_SHORT).show(); break;
                    default: break;
                }
                break;
            default: break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(true, 11);
    }

    /**
     * Unlocks the item, updates the tips, then shows the mask after 300 ms.
     */
    public void finishActivity() {
        figure.unlock();
        refreshUnlockState();
        HandlerUtils.postDelayed(this::showMask, 300);
    }

    private void initAnimKey() {
        prefs = CommonSp.getInstance(this);
        // VIP and regular moulds track the hint separately, so dismissing one does not hide the
        // other.
        String key = mould.vip ? "anim_click_figure_vip" : "anim_click_figure";
        if (!prefs.getBoolean(key, false)) {
            animKey = key;
        }
    }

    private void initDisplay() {
        if (cornerTransform == null) {
            // Converts 4dp to pixels, e.g. 12 px at density 3.
            int dp2px = (int) (4f * getResources().getDisplayMetrics().density);
            cornerTransform = new RoundedCorners(dp2px);
        }
        // Reads the display size only the first time; bindPreview calls this method again, and
        // this check skips the repeated read.
        if (screenSize.x == 0 || screenSize.y == 0) {
            getWindowManager().getDefaultDisplay().getSize(screenSize);
        }
    }

    private void loadFigure() {
        figure = presenter.createItem(mould);
        // prepared starts from the download state, so refreshUnlockState and the analytics names
        // reflect an item that is already downloaded.
        prepared = presenter.isDownloaded(figure);

        bindPreview();
        refreshUnlockState();
    }

    private void bindPreview() {
        String url = figure.mould.coverUrl;
        // A null cover URL leaves the preview unbound, including the GIF branch.
        if (url == null) return;
        initDisplay();

        int margin = 0;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 按预览图比例决定左右边距
        if (figure.mould.ratio == 1.355F) {
            margin = 72;
        } else if (figure.mould.ratio == 0.645F) {
            margin = 24;
        } else if (figure.mould.ratio == 1.0F) {
            margin = 56;
        }

        ViewGroup.LayoutParams parameters = previewView.getLayoutParams();
        parameters.width = (int) (screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, displayMetrics) * 2);
        parameters.height = (int) (parameters.width * figure.mould.ratio);

        previewView.setLayoutParams(parameters);
        previewView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The GIF decision uses gifUrl's suffix, while the static path loads coverUrl.
        if (figure.mould.gifUrl.endsWith("gif")) {
            showGif();
        } else {
            ImageLoader.with(this)
                    .load((Object) url)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), cornerTransform)
                    .dontAnimate()
                    .placeholder(R.drawable.img_placehold)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return false;
                        }
                    })
                    .into(previewView);

        }
    }

    private void showGif() {
        Log.d("DetailActivity", "gif url: " + figure.mould.gifUrl);
        // Uses the downloaded file when present; an IOException is only logged and leaves the
        // current image. Otherwise it shows a placeholder and starts the download, with this
        // activity receiving the callbacks that call showGif again.
        if (MouldDownloader.isZipExists(figure.mould.gifUrl)) {
            try {
                GifDrawable gifFromFile = new GifDrawable(MouldDownloader.getZipFilePath(figure.mould.gifUrl));
                this.previewView.setImageDrawable(gifFromFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ImageLoader.with(this)
                    .load(R.drawable.img_placehold)
                    .into(previewView);
            repository.download(figure.mould.gifUrl, this);
        }
    }

    private void refreshUnlockState() {
        // Available items hide the tip and show the state label, and other items show the unlock
        // tip. When prepared, the tip text is then replaced and made visible in both cases.
        if (figure.isAvailable()) {
            tipsView.setVisibility(View.GONE);
            tipsStateView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setText(R.string.video_to_unlock);
            tipsView.setVisibility(View.VISIBLE);
            tipsStateView.setVisibility(View.GONE);
        }
        if (prepared) {
            tipsView.setText(R.string.prepared_and_use);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    private void markPrepared() {
        this.prepared = true;
        refreshUnlockState();

        AnalyticsReporter.reportByName("cut_detaildone_f000");
    }

    private boolean isMaskShowing() {
        return maskDialog != null && maskDialog.isShowing();
    }

    private void showMask() {
        // Prevents showing over a finishing page or stacking a second dialog.
        if (isFinishing() || isMaskShowing()) return;
        if (prepared) {
            presenter.pickPhoto(499);
        } else {
            // Prepare.
            Bundle bundle = new Bundle();
            bundle.putParcelable("parcelable", figure.mould);
            bundle.putBoolean("bool", !prepared);

            maskDialog = new SimpleMaskDialog();
            maskDialog.setArguments(bundle);
            maskDialog.setListener(new MaskCallback() {
                @Override
                public void onReady() {
                    // The item is marked prepared before the picker opens, so a later tap goes
                    // straight to the picker.
                    markPrepared();
                    presenter.pickPhoto(499);
                }
            });
            maskDialog.show(this);
        }
    }

    private void startAnimation() {
        // Shows the click hint while the one-time key is pending, otherwise the idle pulse on the
        // config button.
        if (animKey == null) startIdleAnimation();
        else showClickAnimation();
    }

    private void startIdleAnimation() {
        stopAnimation();
        animator = AnimatorUtils.createScaleAnimator(1.1f, configView);
    }

    /**
     * Cancels and drops the current animator; callers invoke it before creating another, so only
     * one runs at a time.
     */
    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void showClickAnimation() {
        clickView.setVisibility(View.VISIBLE);
        stopAnimation();
        animator = AnimatorUtils.createScaleAnimator(1.1f, clickView);
    }

    private void hideClickAnimation() {
        stopAnimation();
        // Clears the hint image as well as hiding it.
        clickView.setImageBitmap(null);
        clickView.setVisibility(View.GONE);
    }

    private void finishWithResult(boolean automatic, int resultCode) {
        // Only automatic exits report a back event; finishes driven by the editor pass false.
        if (automatic)
            AnalyticsReporter.reportByName(prepared
                    ? "cut_detaildone_back"
                    : "cut_detail_back");
        // Sets no result Intent, so the caller receives only the code.
        setResult(resultCode, null);
        finish();
    }

    @Override
    public void onProgress(long id, long progress, long max) {
        Log.d("DetailActivity", "download gif process: " + progress + "/" + max);
    }

    @Override
    public void onComplete(long id) {
        Log.d("DetailActivity", "download gif complete");
        // Posted so that showGif checks again for the now downloaded file.
        HandlerUtils.post(this::showGif);
    }

    @Override
    public void onError(long id, int type, String message) {
        Log.d("DetailActivity", "download gif error   " + message);
        // A failure shows only a toast, and the placeholder stays in the preview.
        HandlerUtils.post(DetailActivity::showDownloadFailed);
    }

    private static void showDownloadFailed() {
        ToastUtils.show("下载封面图失败", 2000);
    }

}

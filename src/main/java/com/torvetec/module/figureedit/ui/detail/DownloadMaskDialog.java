/*
 * Shows a full-screen mask while a mould's resource is fetched, then reveals a config button.
 * onStart either starts the download, with downloader callbacks driving a progress bar scaled to
 * 10000, or, when the file is cached, runs a three-second timed bar. Both paths end in onReady,
 * which plays the enter animation or jumps to the final state according to the animate flag, and
 * then tells the MaskCallback. Downloader callbacks are moved onto the handler through
 * HandlerUtils, and the dialog stops listening in onStop.
 */
package com.torvetec.module.figureedit.ui.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.download.DownloadTask.DownloadCallback;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.AnimatorUtils;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.common.util.toast.ToastUtils;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.repository.MouldDownloader;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.framework.image.ImageLoader;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.lang.ref.WeakReference;

/**
 * Download Mask Dialog for preview resource
 */
@Deprecated
public class DownloadMaskDialog extends CommonDialog implements DownloadCallback {

    /**
     * Context captured at attach and held weakly; onFailed prefers it over getContext() for the
     * toast.
     */
    private WeakReference<Context> contextRef;
    /**
     * Mould read from the arguments; when it is null the dialog dismisses itself and every later
     * lifecycle step returns early.
     */
    private MouldBean mould;

    private View bgProgress;
    private TextView tipsProgress;
    private ProgressBar progressMask;
    private View bgConfig;
    private TextView tvConfig;
    private ViewGroup adContainer;

    /**
     * Shared downloader; this dialog passes itself to it as the DownloadCallback and is removed
     * again in onStop.
     */
    private MouldDownloader repository;
    private MaskCallback listener;

    /**
     * The timer runnable that reposts itself on the cached-file path; it is kept so it can be
     * removed before a restart and in onDestroy.
     */
    private Runnable progressRunnable;
    private ValueAnimator progressAnimator;

    /**
     * Taken from the "bool" argument; true gives the three-second timed bar and the enter
     * animation, false goes straight to the static ready state.
     */
    private boolean animate = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        repository = MouldDownloader.getInstance(getContext());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The keys "parcelable" and "bool" must match what the caller put in the arguments
            // bundle.
            mould = bundle.getParcelable("parcelable");
            animate = bundle.getBoolean("bool");
        }
        if (mould == null) {
            dismissDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Closed in onCreate for want of a model: no view is made.
        if (mould == null) {
            return null;
        }
        // Back presses are only reported; returning false leaves the key unconsumed, so the
        // cancelable dialog still closes.
        getDialog().setOnKeyListener(( dialogInterface, keyCode, keyEvent) ->{
            if (keyCode == KeyEvent.KEYCODE_BACK){
                AnalyticsReporter.report("cut_sourcedownload_back");
            }
            return false;
        });

        return inflater.inflate(R.layout.dialog_mould_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bgProgress = view.findViewById(R.id.bg_progress);
        tipsProgress = view.findViewById(R.id.tips_progress);
        progressMask = view.findViewById(R.id.progress_mask);
        bgConfig = view.findViewById(R.id.bg_config);
        tvConfig = view.findViewById(R.id.tv_config);
        adContainer = view.findViewById(R.id.fl_mask_ad_container);

        // Download progress is mapped onto 0..10000 for finer steps; the timed path later resets
        // the max to 3000.
        progressMask.setMax(10000);

        bgConfig.setOnClickListener(v -> {
            onConfigClick(v);
        });

        ImageView preview = view.findViewById(R.id.iv_preview);

        // Make the preview square once its width is known
        preview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                preview.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
                // The height copies the measured width; returning false drops this draw pass, so
                // the square size is laid out before anything is drawn.
                layoutParams.width = layoutParams.height = preview.getMeasuredWidth();
                preview.setLayoutParams(layoutParams);

                return false;
            }
        });

        // 4 dp converted to pixels for the corner radius, e.g. 12 px at density 3.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);

        // The placeholder is shown whole; the listener switches to CENTER_CROP only when the real
        // image arrives, and returning false lets Glide still set the resource or error state
        // itself.
        preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader
                .with(getActivity())
                .load(mould.previewUrl)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(
                        new CenterCrop(),
                        new RoundedCorners(margin)
                )
                .dontAnimate()
                .placeholder(R.drawable.img_placehold)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        return false;
                    }
                })
                .into(preview);
    }

    private void onConfigClick(View view) {
        // The click is reported only when a listener is set.
        if (listener != null) {
            listener.onConfigClick(view);

            AnalyticsReporter.report("cut_sourcedownload_a000");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (mould == null) {
            return;
        }
        // These window changes apply only when the fragment is shown as a dialog: full screen,
        // transparent, undimmed, no padding, and outside touches ignored.
        if (getShowsDialog()) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.dimAmount = 0;
                window.setAttributes(attributes);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
            getDialog().setCanceledOnTouchOutside(false);
        }

        AnalyticsReporter.report("cut_sourcedownload_f000");

        Context context = contextRef.get();
        // Every onStart decides again: an uncached file is downloaded with this dialog passed as
        // the callback, and a cached one goes through prepareResource.
        if (!MouldDownloader.isDownloaded(mould.downloadUrl)) {
            startDownload();
        } else {
            prepareResource();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 停止监听下载进度
        repository.removeCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer loop and any held animator so neither touches views after destruction.
        HandlerUtils.removeCallbacks(progressRunnable);
        progressRunnable = null;
        cancelAnimator();
    }

    @Override
    public void onProgress(long id, long progress, long maxProgress) {
        // Scales to the bar's 10000 max, e.g. 512 of 2048 gives 0.25 * 10000 = 2500; with
        // maxProgress 0 the float division yields NaN or Infinity, which the cast turns into 0 or
        // Integer.MAX_VALUE.
        int currentProgress = (int) (progress * 1F / maxProgress * 10000);
        // The bar is set through HandlerUtils rather than directly on the thread that delivered
        // the callback.
        HandlerUtils.post(() -> updateProgress(currentProgress));
    }

    private void updateProgress(int progress) {
        // Animated setProgress exists only from API 24; older devices jump straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressMask.setProgress(progress, true);
        } else {
            progressMask.setProgress(progress);
        }
    }

    @Override
    public void onComplete(long id) {
        // Should show 100% progress
        progressMask.post(this::finishProgress);
    }

    private void finishProgress() {
        // Forces the full mark even if the last progress callback stopped short of it.
        progressMask.setProgress(10000);

        postReady();
    }

    @Override
    public void onError(long id, int reason, String filePath) {
        // Two posts: this one runs postFailed, which posts onFailed again.
        HandlerUtils.post(this::postFailed);
    }

    public void setListener(MaskCallback listener) {
        this.listener = listener;
    }

    private void startDownload() {
        Logger.log("MouldModule", "[DownloadMaskDialog] 开始下载资源 : [" + mould.id + "] [" + mould.downloadUrl + "]");
        String downloadUrl = mould.downloadUrl;
        repository.download(downloadUrl, this);
    }

    private void prepareResource() {
        Logger.log("MouldModule", "开始准备资源 : [" + mould.id + "]");
        // Cached path: the texts switch to the loading and ready wording before the bar starts.
        tipsProgress.setText(R.string.loading);
        tvConfig.setText(R.string.prepared_and_use_now);

        if (animate) {
            startTimedProgress();
        } else {
            postReady();
        }
    }

    private void startTimedProgress() {
        // The max becomes 3000 so one unit is one millisecond; e.g. 1200 ms in, the bar sits at
        // 1200, which is 40%.
        progressMask.setProgress(0);
        progressMask.setMax(3000);
        // Clears any earlier timer so two loops never drive the bar at once.
        HandlerUtils.removeCallbacks(progressRunnable);
        HandlerUtils.post(progressRunnable = new Runnable() {
            // Captured when the runnable is built, so elapsed time counts from the post.
            final long startTime = System.currentTimeMillis();
            @Override
            public void run() {
                if (progressMask == null) {
                    return;
                }
                long passed = (System.currentTimeMillis() - startTime);
                progressMask.setProgress(Math.min((int) passed, 3000));
                // Reposts itself on every handler turn until 3000 ms have passed, then calls
                // postReady exactly once.
                if (passed < 3000) {
                    HandlerUtils.post(this);
                } else {
                    postReady();
                }
            }
        });
    }

    private void postReady() {
        // onReady runs on a later handler turn than the code that set the final progress.
        HandlerUtils.post(DownloadMaskDialog.this::onReady);
    }

    private void onReady() {
        if (animate) {
            playEnterAnimation();
        } else {
            showStaticState();
        }

        // The listener is told right away and does not wait for the enter animation to finish.
        if (listener != null) {
            listener.onReady();
        }
    }

    private void postFailed() {
        HandlerUtils.post(this::onFailed);
    }

    private void onFailed() {
        Context context;
        // Falls back to getContext() when the attach-time reference is missing or cleared; with
        // neither, the toast is skipped but the listener still hears of the failure.
        if ((contextRef != null && (context = contextRef.get()) != null) || (context = getContext()) != null) {
            ToastUtils.show(context.getString(R.string.download_failed_please_retry), 2000);
        }

        if (listener != null) {
            listener.onFailed();
        }
    }

    private void showStaticState() {
        // Final state without animation: the progress parts are hidden but still take up space,
        // and the config button and text are shown.
        bgProgress.setVisibility(View.INVISIBLE);
        tipsProgress.setVisibility(View.INVISIBLE);
        progressMask.setVisibility(View.INVISIBLE);

        bgConfig.setVisibility(View.VISIBLE);
        tvConfig.setVisibility(View.VISIBLE);

        resetAnimator();
    }

    private void resetAnimator() {
        cancelAnimator();
        // The old animator is cancelled before a new one is stored, so only one is ever held.
        progressAnimator = AnimatorUtils.createScaleAnimator(1.1f, new View[]{});
    }

    private void cancelAnimator() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    /**
     * Chain: the tips fade and the bar flattens together over 150 ms; when the bar finishes, its
     * background shrinks (250 ms), then the config background grows (250 ms), then the text fades
     * in (150 ms), about 800 ms in all, ending in resetAnimator.
     */
    private void playEnterAnimation() {
        ValueAnimator enterTextAnim = ValueAnimator.ofFloat(0F, 1F);
        enterTextAnim.setDuration(150);
        enterTextAnim.addUpdateListener(this::updateAlpha);
        enterTextAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tvConfig.setAlpha(0);
                tvConfig.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetAnimator();
            }
        });

        ValueAnimator scaleConfigAnim = ValueAnimator.ofFloat(0F, 1F);
        scaleConfigAnim.setDuration(250);
        scaleConfigAnim.addUpdateListener(this::updateConfigScale);
        scaleConfigAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bgConfig.setScaleX(0);
                bgConfig.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvConfig.setAlpha(0);
                tvConfig.setVisibility(View.VISIBLE);
                enterTextAnim.start();
            }
        });

        ValueAnimator scaleProgressAnim = ValueAnimator.ofFloat(0F, 1F);
        scaleProgressAnim.setDuration(250);
        scaleProgressAnim.addUpdateListener(this::updateBgScale);
        scaleProgressAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bgProgress.setVisibility(View.INVISIBLE);
                scaleConfigAnim.start();
            }
        });

        ViewPropertyAnimator hideTipsAnim = tipsProgress.animate().setDuration(150);
        hideTipsAnim.alpha(0);
        hideTipsAnim.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipsProgress.setVisibility(View.GONE);
            }
        });

        ViewPropertyAnimator hideProgressAnim = progressMask.animate().setDuration(150);
        hideProgressAnim.scaleY(0);
        hideProgressAnim.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressMask.setVisibility(View.GONE);
                // Only the end of the bar's animation drives the rest; the tips animation finishes
                // on its own.
                scaleProgressAnim.start();
            }
        });

        hideTipsAnim.start();
        hideProgressAnim.start();
    }

    private void updateAlpha(ValueAnimator animation) {
        float alpha = Math.abs((float) animation.getAnimatedValue());
        tvConfig.setAlpha(alpha);
    }

    private void updateConfigScale(ValueAnimator animation) {
        float scale = Math.abs((float) animation.getAnimatedValue());
        bgConfig.setScaleX(scale);
    }

    private void updateBgScale(ValueAnimator animation) {
        float scale = Math.abs((float) animation.getAnimatedValue());
        // Inverted: as the value goes from 0 to 1 the background narrows from full width to zero,
        // e.g. 0.25 gives scaleX 0.75.
        bgProgress.setScaleX(1 - scale);
    }


}

/*
 * Shows the photo passed in the "uri_image" extra under a timed scanning animation, then passes
 * that same Uri to onPhotoPicked. When the page starts, two ring images scale up from 0.75 to full
 * size. After that, the rings spin in opposite directions while the scan view's progress loops,
 * and a 2.5 s progress bar with percentage text counts from 0 to 100. When the count ends, the
 * animators are cancelled and the photo is delivered. The animators are built in bindListeners and
 * started from onStart.
 */
package com.torvetec.module.photopick.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photopick.R;
import com.torvetec.module.photopick.base.PhotoPickBaseActivity;

public class PhotoScanActivity extends PhotoPickBaseActivity implements ScanPageHost{

    private Uri imageUri;

    private TextView percentText;
    private CircleScanImageView scanView;
    private ImageView redRoundImage;
    private ImageView blueRoundImage;
    private ProgressBar progressBar;

    /**
     * Built in bindListeners; onStart and cancelAnimators read all three, so bindListeners must
     * have run before onStart.
     */
    private ValueAnimator entryAnimator;
    private AnimatorSet rotateAnimatorSet;
    private ValueAnimator progressAnimator;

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
        helper.getCenterTitle().setTextSize(16.5f);
        helper.getCenterTitle().setTextColor(Color.WHITE);
        helper.setCenterTitle(getResources().getString(R.string.flavors_app_name));
        helper.setLeftIcon(R.mipmap.photopick_camera_ic_close);
        helper.setLeftWord(getString(R.string.button_close));
        helper.getLeftButton().setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finishWithBackStat();
    }

    @Override
    public void parseIntent(Bundle savedInstanceState) {
        imageUri = getIntent().getParcelableExtra("uri_image");
    }

    @Override
    public int getLayoutId() {
        return R.layout.photopick_scan_activity;
    }

    @Override
    public void initViews() {
        percentText = findViewById(R.id.photopick_scan_percent);
        progressBar = findViewById(R.id.photopick_scan_seekBar);
        progressBar.setProgress(0);

        redRoundImage = findViewById(R.id.photopick_scan_red_round_anim);
        // The rings start at 0.75 scale, the value entryAnimator begins from, so they do not jump
        // when the entry animation starts after its delay.
        redRoundImage.setScaleX(0.75f);
        redRoundImage.setScaleY(0.75f);
        blueRoundImage = findViewById(R.id.photopick_scan_blue_round_anim);
        blueRoundImage.setScaleX(0.75f);
        blueRoundImage.setScaleY(0.75f);
        scanView = findViewById(R.id.photopick_scan_anim);

        ImageView imageView = findViewById(R.id.photopick_scan_photo);
        ImageLoader.with(this).load(imageUri).dontTransform().into(imageView);

    }

    @Override
    public void bindListeners() {
        // Waits 250 ms, then scales both rings from 0.75 to 1 over 300 ms; its end handler starts
        // the looping rotation and the progress count together.
        entryAnimator = ValueAnimator.ofFloat(0.75f, 1.0f);
        entryAnimator.setDuration(300);
        entryAnimator.setStartDelay(250);
        entryAnimator.addUpdateListener(this::scaleRoundImages);
        entryAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rotateAnimatorSet.start();
                progressAnimator.start();
            }
        });


        // Animated through a setProgress(float) setter on scanView that ObjectAnimator finds by
        // the property name, looping from 0 to 1.
        ObjectAnimator rotateProgressAnimator = ObjectAnimator.ofFloat(scanView, "progress", 0.0f, 1.0f);
        rotateProgressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The red ring turns from 359 to 0 degrees and the blue from 0 to 359, so they spin in
        // opposite directions at a constant speed.
        ObjectAnimator rotateAnimator1 = ObjectAnimator.ofFloat(redRoundImage, "rotation", 359, 0);
        rotateAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator1.setInterpolator(new LinearInterpolator());
        ObjectAnimator rotateAnimator2 = ObjectAnimator.ofFloat(blueRoundImage, "rotation", 0, 359);
        rotateAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator2.setInterpolator(new LinearInterpolator());
        rotateAnimatorSet = new AnimatorSet();
        // The set's 1500 ms applies to each child, so one loop of the scan progress and one turn
        // of each ring take 1.5 s. Every child repeats forever, so the set does not end by itself
        // and is stopped by cancelAnimators.
        rotateAnimatorSet.setDuration(1500);
        rotateAnimatorSet.playTogether(rotateProgressAnimator, rotateAnimator1, rotateAnimator2);


        // The 2500 ms count sets how long the page runs; its end handler is the one place here
        // that delivers the photo.
        progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        progressAnimator.setDuration(2500);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(this::updateProgress);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes all listeners before stopping the rotation set, so cancelling cannot
                // trigger further callbacks before the Uri is passed on.
                cancelAnimators();
                onPhotoPicked(imageUri);
            }
        });
    }

    private void scaleRoundImages(ValueAnimator animation) {
        Float scale = (Float) animation.getAnimatedValue();
        redRoundImage.setScaleX(scale);
        redRoundImage.setScaleY(scale);
        blueRoundImage.setScaleX(scale);
        blueRoundImage.setScaleY(scale);
    }

    private void updateProgress(ValueAnimator animation) {
        Float v = (Float) animation.getAnimatedValue();
        // The animated value 0 to 1 maps to 0 to 100 with truncation, e.g. 0.456 becomes 45; the
        // bar and text reach 100 only at the final frame.
        int p = (int) (v * 100);
        progressBar.setProgress(p);
        percentText.setText( p + "%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandlerUtils.post(this, PhotoScanActivity::logPageFirstShow);
    }

    private static void logPageFirstShow() {
        AnalyticsReporter.reportByName("scanpage_f000");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Prevents a restart when the page returns to the foreground. During the entry delay
        // entryAnimator already counts as started, and after the entry ends progressAnimator does,
        // so the entry starts only while neither is running.
        if (!entryAnimator.isStarted() && !progressAnimator.isStarted()) {
            entryAnimator.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAnimators();
    }

    @Override
    public void onBackPressed() {
        // Stops the animators before finishing, so the count cannot complete and deliver the photo
        // after the user has backed out.
        cancelAnimators();
        finishWithBackStat();
    }

    public PhotoScanPresenter createPresenter() {
        return new PhotoScanPresenter(this);
    }

    private void cancelAnimators() {
        // Listeners are removed before cancel because cancel() on an Android animator also calls
        // onAnimationEnd. Otherwise the entry listener could start the rotation and count, and the
        // progress listener could deliver the photo while the page is closing.
        entryAnimator.removeAllListeners();
        rotateAnimatorSet.removeAllListeners();
        progressAnimator.removeAllListeners();

        entryAnimator.cancel();
        rotateAnimatorSet.cancel();
        progressAnimator.cancel();
    }

    /**
     * Finishes first, then reports "scanpage_back".
     */
    private void finishWithBackStat() {
        finish();
        AnalyticsReporter.reportByName("scanpage_back");
    }
}

/*
 * Turns an image Uri into a portrait cut-out. The image is decoded to a Bitmap off the main thread
 * and segmented with up to three retries. The result, or null on failure or timeout, goes through
 * a LiveData to view.showBitmap. The running flag allows one split at a time and makes sure each
 * run posts a single result. The generation counter drops callbacks from a run that a later split
 * has replaced. An 8-second timer posts null if nothing finishes first. Analytics reports 1 for
 * success, 2 for failure after all retries and 3 for a timeout.
 */
package com.torvetec.module.figureedit.ui.edit;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.cs.bd.effect.portrait.segment.PortraitSegmenter;
import com.cs.bd.effect.portrait.segment.result.SegmentResult;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.framework.image.ImageLoader;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplitPresenter extends BasePresenter<EditView> {
    /**
     * Set by split and cleared by whichever of finishWith or onTimeout comes first. The
     * compare-and-set means only that one posts a value.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private MutableLiveData<Bitmap> resultLiveData = new MutableLiveData<>();
    private Runnable timeoutRunnable = this::onTimeout;
    /**
     * Incremented for each accepted split. Callbacks compare it with the value they captured to
     * ignore runs that are no longer current.
     */
    private int generation;

    public SplitPresenter(EditView v) {
        super(v);
        // Registered in the constructor, so the view must already supply its lifecycle owner here.
        resultLiveData.observe(view.getLifecycleOwner(), this::deliverResult);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    private void onTimeout() {
        // Has no effect if the run already finished. Otherwise the view gets showBitmap(null).
        if (running.compareAndSet(true, false)) {
            resultLiveData.postValue(null);

            AnalyticsReporter.reportWithValue("cut_sdk_result", 3);
        }
    }

    private void deliverResult(Bitmap bitmap) {
        if (view != null) {
            view.showBitmap(bitmap);
        }
    }

    public void split(Uri imageUri) {
        // A call made while a run is active is ignored, not queued.
        if (running.compareAndSet(false, true)) {
            generation++;
            decodeAndSplit(imageUri);
        }
    }

    private void decodeAndSplit(Uri imageUri) {
        final int gen = generation;
        SingleObserver<Bitmap> observer = new SingleObserver<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                onBitmapReady(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("SplitPresenter", e.getMessage());
                // A decode failure ends the run with a null result.
                if (gen == generation) {
                    finishWith(null);
                }
            }

            void onBitmapReady(Bitmap bitmap) {
                if (gen == generation) {
                    // A retry count of 3 allows up to four segmentation attempts.
                    splitWithRetry(bitmap, 3);
                }
            }
        };

        // Single.just evaluates its argument at once, so the image load is submitted on the
        // calling thread; only the blocking Future.get runs on io.
        Single.just(ImageLoader.with(view.getActivity())
                .asBitmap()
                .load(imageUri).submit())
                .subscribeOn(Schedulers.io())
                .map(Future::get)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        // Timeout
        startTimeout();
    }

    private void splitWithRetry(Bitmap bitmap, final int retry) {
        final int gen = generation;
        final LiveData<SegmentResult> liveData =
                PortraitSegmenter.getInstance(view.getActivity()).segment(bitmap);

        // 每个结果只处理一次，观察者收到后自行移除
        liveData.observe(view.getLifecycleOwner(), new Observer<SegmentResult>() {
            @Override
            public void onChanged(SegmentResult result) {
                onSplitResult(result);
            }

            void onSplitResult(SegmentResult result) {
                // The observer is removed first so a later emission is not handled again; each
                // retry registers its own observer.
                liveData.removeObserver(this);
                if (gen != generation) {
                    return;
                }
                boolean success = result.isSuccess();
                // Trace: 3 fails → 2 → 1 → 0. When the call with retry 0 fails, the run ends with
                // null and reports 2.
                if (success || retry <= 0) {
                    if (success) {
                        finishWith(result.bitmap);
                        AnalyticsReporter.reportWithValue("cut_sdk_result", 1);
                    } else {
                        finishWith(null);
                        AnalyticsReporter.reportWithValue("cut_sdk_result", 2);
                    }
                } else {
                    splitWithRetry(bitmap, retry - 1);
                }
            }
        });
    }

    private void finishWith(Bitmap b) {
        if (running.compareAndSet(true, false)) {
            resultLiveData.postValue(b);
        }
        // This runs even when the compare-and-set fails, so a late result still clears the pending
        // timer.
        cancelTimeout();
    }

    private void startTimeout() {
        HandlerUtils.postDelayed(timeoutRunnable, 8 * 1000);
    }

    private void cancelTimeout() {
        HandlerUtils.removeCallbacks(timeoutRunnable);
    }
}

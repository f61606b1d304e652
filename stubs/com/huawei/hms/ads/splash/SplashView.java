// Stand-in for the HMS splash view: load always succeeds and shows a view marked "Ad" in itself; it reports the show once attached to a window; a tap is a click and dismisses the splash, otherwise it is dismissed after its countdown.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.cs.bd.ad.AdPlaceholder;
import com.huawei.hms.ads.AdParam;

public class SplashView extends FrameLayout {
    private static final long COUNTDOWN_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdDisplayListener displayListener;
    private SplashAdLoadListener loadListener;
    private boolean loaded;
    private boolean shown;
    private boolean dismissed;

    public static class SplashAdLoadListener {
        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdLoaded() {
        }

        public void onAdDismissed() {
        }
    }

    public SplashView(Context context) {
        super(context);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                showIfReady();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * adId, orientation and param are ignored and every load succeeds, so onAdFailedToLoad is
     * never called, unlike HMS, where a splash load can fail.
     */
    public void load(String adId, int orientation, AdParam param, SplashAdLoadListener listener) {
        loadListener = listener;
        handler.post(() -> {
            TextView view = AdPlaceholder.view(getContext(), v -> {
                if (displayListener != null) displayListener.onAdClick();
                dismiss();
            });
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            listener.onAdLoaded();
            showIfReady();
        });
    }

    private void showIfReady() {
        if (!loaded || shown || !isAttachedToWindow()) return;
        shown = true;
        if (displayListener != null) displayListener.onAdShowed();
        handler.postDelayed(this::dismiss, COUNTDOWN_MILLIS);
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        if (loadListener != null) loadListener.onAdDismissed();
    }
}

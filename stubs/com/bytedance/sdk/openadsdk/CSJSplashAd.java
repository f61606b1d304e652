// Stand-in for a CSJ splash ad: shows a view marked "Ad" in the given container; a tap is a click and ends the splash, otherwise it closes after its countdown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.cs.bd.ad.AdPlaceholder;

public class CSJSplashAd {
    private static final long COUNTDOWN_MILLIS = 5000;
    private static final int CLOSE_COUNTDOWN = 2;
    private static final int CLOSE_CLICK_JUMP = 3;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediationBaseManager mediationManager;
    private SplashAdListener listener;
    private boolean closed;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(Context context, String codeId) {
        this.context = context;
        mediationManager = new MediationBaseManager(codeId);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK's splash, this view has no skip button, so a close never reports a skip; only
     * a tap or the fixed countdown ends it.
     */
    public void showSplashView(ViewGroup container) {
        TextView view = AdPlaceholder.view(context, v -> {
            if (listener != null) listener.onSplashAdClick(this);
            close(CLOSE_CLICK_JUMP);
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null) listener.onSplashAdShow(CSJSplashAd.this);
                handler.postDelayed(() -> close(CLOSE_COUNTDOWN), COUNTDOWN_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void close(int closeType) {
        if (closed) return;
        closed = true;
        if (listener != null) listener.onSplashAdClose(this, closeType);
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }
}

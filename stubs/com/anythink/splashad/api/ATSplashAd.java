// Stand-in for a TopOn splash ad: always loads; shows a view marked "Ad" in the given container; a tap is a click and ends the splash, otherwise it is dismissed after its countdown.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.cs.bd.ad.AdPlaceholder;
import java.util.Map;

public class ATSplashAd {
    private static final long COUNTDOWN_MILLIS = 5000;

    private final ATSplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ATAdInfo adInfo;
    private boolean loaded;
    private boolean shown;
    private boolean dismissed;

    /**
     * fetchAdTimeout is ignored and loading always succeeds, so onAdLoaded always gets false, and
     * onAdLoadTimeout and onNoAdError, which the TopOn SDK calls on a timeout or no fill, never
     * fire here.
     */
    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchAdTimeout) {
        this.listener = listener;
        adInfo = new ATAdInfo(placementId);
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void loadAd() {
        handler.post(() -> {
            loaded = true;
            listener.onAdLoaded(false);
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded && !shown);
    }

    public void show(Activity activity, ViewGroup container) {
        shown = true;
        TextView view = AdPlaceholder.view(activity, v -> {
            listener.onAdClick(adInfo);
            dismiss();
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onAdShow(adInfo);
                handler.postDelayed(ATSplashAd.this::dismiss, COUNTDOWN_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        listener.onAdDismiss(adInfo, new ATSplashAdExtraInfo());
    }
}

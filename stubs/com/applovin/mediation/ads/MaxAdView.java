// Stand-in for the AppLovin MAX banner view: always loads and then holds a view marked "Ad"; it reports the display and its revenue once attached to a window, and a click on a tap.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.cs.bd.ad.AdPlaceholder;

public class MaxAdView extends FrameLayout {
    private final MaxAd ad;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean loaded;
    private boolean displayed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        ad = new MaxAd(adUnitId);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!loaded || displayed) return;
                displayed = true;
                if (listener != null) listener.onAdDisplayed(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    /**
     * Always fills after a main-looper post, so onAdLoadFailed, which the SDK calls when no ad
     * fills, never fires here.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView view = AdPlaceholder.view(getContext(), v -> {
                if (listener != null) listener.onAdClicked(ad);
            });
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            if (listener != null) listener.onAdLoaded(ad);
        });
    }
}

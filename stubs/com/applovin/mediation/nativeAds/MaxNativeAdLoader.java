// Stand-in for the AppLovin MAX native ad loader: every request is filled with a native view marked "Ad"; it reports revenue once attached to a window and a click on a tap.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.cs.bd.ad.AdPlaceholder;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    /**
     * Always fills after a main-looper post, so onNativeAdLoadFailed, which the SDK calls when no
     * ad fills, never fires here.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd ad = new MaxAd(adUnitId);
            MaxNativeAdView adView = new MaxNativeAdView(context);
            TextView view = AdPlaceholder.view(context, v -> {
                if (listener != null) listener.onNativeAdClicked(ad);
            });
            adView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            if (listener != null) listener.onNativeAdLoaded(adView, ad);
        });
    }

    /**
     * Empty here, while the SDK's destroy releases the given loaded ad.
     */
    public void destroy(MaxAd ad) {
    }
}

// Stand-in for a TopOn native ad, rendered by the SDK as a template (express) view marked "Ad"; it reports the impression once attached to a window and a click on a tap.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;
import com.cs.bd.ad.AdPlaceholder;

public class NativeAd {
    private final ATAdInfo adInfo;
    private ATNativeEventListener eventListener;

    NativeAd(String placementId) {
        adInfo = new ATAdInfo(placementId);
    }

    public boolean isNativeExpress() {
        return true;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void renderAdContainer(ATNativeAdView adView, View selfRenderView) {
        TextView view = AdPlaceholder.view(adView.getContext(), v -> {
            if (eventListener != null) eventListener.onAdClicked(adView, adInfo);
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (eventListener != null) eventListener.onAdImpressed(adView, adInfo);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        adView.removeAllViews();
        adView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void destory() {
        eventListener = null;
    }
}

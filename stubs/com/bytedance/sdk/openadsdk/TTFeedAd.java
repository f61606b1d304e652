// Stand-in for a GroMore express feed ad: render() yields a view marked "Ad"; it reports the show once attached to a window and a click on a tap.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.cs.bd.ad.AdPlaceholder;

public class TTFeedAd extends TTNativeAd {
    private final float width;
    private final float height;
    private TextView adView;
    private MediationExpressRenderListener renderListener;

    TTFeedAd(Context context, float width, float height, String codeId) {
        super(codeId);
        this.width = width;
        this.height = height;
        adView = AdPlaceholder.view(context, v -> {
            if (renderListener != null) renderListener.onAdClick();
        });
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (renderListener != null) renderListener.onAdShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * The dislike callback is dropped here and never called, whereas the SDK calls it from its
     * dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        renderListener = listener;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (renderListener != null && adView != null) renderListener.onRenderSuccess(adView, width, height, true);
        });
    }

    public View getAdView() {
        return adView;
    }

    public void destroy() {
        adView = null;
    }
}

// Stand-in for a CSJ express banner ad: its express view is marked "Ad"; it reports the show once attached to a window and a click on a tap.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.cs.bd.ad.AdPlaceholder;

public class TTNativeExpressAd {
    private final float width;
    private final float height;
    private final MediationBaseManager mediationManager;
    private TextView expressAdView;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    TTNativeExpressAd(Context context, float width, float height, String codeId) {
        mediationManager = new MediationBaseManager(codeId);
        this.width = width;
        this.height = height;
        expressAdView = AdPlaceholder.view(context, v -> {
            if (listener != null) listener.onAdClicked(v, 0);
        });
        expressAdView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null) listener.onAdShow(v, 0);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    /**
     * The callback is dropped here; the SDK calls it from its dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    /**
     * Setting a listener here posts render success at once, with no render() method, whereas the
     * SDK renders only when render() is called.
     */
    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (expressAdView != null) listener.onRenderSuccess(expressAdView, width, height);
        });
    }

    public void destroy() {
        expressAdView = null;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }
}

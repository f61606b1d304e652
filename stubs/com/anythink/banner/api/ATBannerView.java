// Stand-in for the TopOn banner view: always loads and then holds a view marked "Ad"; it reports the show once attached to a window and a click on a tap.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.cs.bd.ad.AdPlaceholder;
import java.util.Map;

public class ATBannerView extends FrameLayout {
    private ATAdInfo adInfo = new ATAdInfo(null);
    private ATBannerListener listener;
    private boolean loaded;
    private boolean shown;

    public ATBannerView(Context context) {
        super(context);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (loaded && !shown) {
                    shown = true;
                    if (listener != null) listener.onBannerShow(adInfo);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setPlacementId(String placementId) {
        adInfo = new ATAdInfo(placementId);
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * The extras are ignored in this stub, whereas TopOn passes them on to its networks.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    /**
     * Every load succeeds on the next main-looper turn with a local view, unlike TopOn, which
     * fetches an ad and can call onBannerFailed.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView view = AdPlaceholder.view(getContext(), v -> {
                if (listener != null) listener.onBannerClicked(adInfo);
            });
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            if (listener != null) listener.onBannerLoaded();
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded);
    }

    public void destroy() {
        removeAllViews();
        loaded = false;
    }
}

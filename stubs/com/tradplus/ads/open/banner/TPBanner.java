// Stand-in for the TradPlus banner view: always loads and shows a view marked "Ad" in itself; it reports the impression once attached to a window and a click on a tap.
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.cs.bd.ad.AdPlaceholder;
import com.tradplus.ads.base.bean.TPAdInfo;

public class TPBanner extends FrameLayout {
    private final TPAdInfo adInfo = new TPAdInfo();
    private BannerAdListener listener;
    private boolean loaded;
    private boolean shown;

    public TPBanner(Context context) {
        super(context);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Only an attach after loading counts, so a banner already attached when the load
                // ends reports no impression.
                if (!loaded || shown) return;
                shown = true;
                if (listener != null) listener.onAdImpression(adInfo);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * adUnitId is ignored and a load never fails, unlike TradPlus.
     */
    public void loadAd(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView view = AdPlaceholder.view(getContext(), v -> {
                if (listener != null) listener.onAdClicked(adInfo);
            });
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            if (listener != null) listener.onAdLoaded(adInfo);
        });
    }
}

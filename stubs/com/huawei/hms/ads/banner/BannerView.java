// Stand-in for the HMS banner view: always loads and then holds a view marked "Ad"; it reports the impression once attached to a window and a click on a tap.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.cs.bd.ad.AdPlaceholder;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends FrameLayout {
    private String adId;
    private AdListener adListener;
    private boolean loaded;
    private boolean shown;

    public BannerView(Context context) {
        super(context);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!loaded || shown) return;
                shown = true;
                if (adListener != null) adListener.onAdImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * The size is ignored here, while HMS uses it to size the banner.
     */
    public void setBannerAdSize(BannerAdSize size) {
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdParam param) {
        // Every load succeeds and param is ignored, so onAdFailed is never called, unlike HMS,
        // where a load can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView view = AdPlaceholder.view(getContext(), v -> {
                if (adListener != null) adListener.onAdClicked();
            });
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}

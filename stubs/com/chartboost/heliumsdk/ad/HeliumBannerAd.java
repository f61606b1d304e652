// Stand-in for the Chartboost Helium banner view: always loads (a winning bid without price, then cached) and then holds a view marked "Ad"; it reports the show once attached to a window.
package com.chartboost.heliumsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.cs.bd.ad.AdPlaceholder;
import java.util.HashMap;

public class HeliumBannerAd extends FrameLayout {
    private final String placementName;
    private final HeliumBannerAdListener listener;
    private boolean loaded;
    private boolean shown;

    public enum Size {
        STANDARD
    }

    public HeliumBannerAd(Context context, String placementName, Size size, HeliumBannerAdListener listener) {
        super(context);
        this.placementName = placementName;
        this.listener = listener;
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!loaded || shown) return;
                shown = true;
                listener.didShow(placementName, null);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void load() {
        // Runs later on the main looper with no network request; didCache always gets a null
        // error, where the Helium SDK passes one when a load fails.
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView view = AdPlaceholder.view(getContext(), null);
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            listener.didReceiveWinningBid(placementName, new HashMap<>());
            listener.didCache(placementName, null);
        });
    }
}

// Stand-in for the TradPlus native loader: every load is filled with one native ad (also the one-item draw list); the project never renders it.
package com.tradplus.ads.open.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import java.util.Collections;
import java.util.List;

public class TPNative {
    private NativeAdListener listener;
    private TPCustomNativeAd nativeAd;

    public TPNative(Context context, String adUnitId, boolean autoLoad) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            nativeAd = new TPCustomNativeAd();
            if (listener != null) listener.onAdLoaded(new TPAdInfo(), new TPBaseAd());
        });
    }

    public TPCustomNativeAd getNativeAd() {
        return nativeAd;
    }

    public List<TPCustomNativeAd> getDrawNativeAdList() {
        return nativeAd == null ? Collections.emptyList() : Collections.singletonList(nativeAd);
    }
}

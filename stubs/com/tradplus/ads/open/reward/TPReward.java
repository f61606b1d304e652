// Stand-in for a TradPlus reward ad: every load is filled; the project never shows it.
package com.tradplus.ads.open.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tradplus.ads.base.bean.TPAdInfo;

public class TPReward {
    private RewardAdListener listener;

    public TPReward(Context context, String adUnitId, boolean autoLoad) {
    }

    public void setAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoaded(new TPAdInfo());
        });
    }
}

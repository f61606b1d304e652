// Stand-in for the maker's ad SDK request parameters of one ad module load.
package com.cs.bd.ad.params;

import android.content.Context;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.sdk.AppLovinAdConfig;
import com.cs.bd.ad.sdk.HeliumAdConfig;
import com.cs.bd.ad.sdk.HmsAdConfig;
import com.cs.bd.ad.sdk.TradPlusAdConfig;
import java.util.HashMap;
import java.util.Map;

public class AdSdkParamsBuilder {
    private static final long DEFAULT_TIME_OUT_MILLIS = 15000;

    public final Context mContext;
    public final int mVirtualModuleId;
    public final String mTabCategory;
    public final long mTimeOut;
    public final AdSdkManager.ILoadAdvertDataListener mLoadAdvertDataListener;
    public final AdControlInterceptor mAdControlInterceptor;
    /** The app's loaders of the sources it loads itself, by data source. */
    public final Map<Integer, OuterAdLoader> mOuterAdLoaders;
    public AppLovinAdConfig mAppLovinAdConfig = new AppLovinAdConfig();
    public HeliumAdConfig mHeliumAdConfig = new HeliumAdConfig();
    public HmsAdConfig mHmsAdConfig;
    public TradPlusAdConfig mTradPlusAdConfig;

    public interface AdControlInterceptor {
        boolean isLoadAd(BaseModuleDataItemBean item);
    }

    private AdSdkParamsBuilder(Builder builder) {
        mContext = builder.context;
        mVirtualModuleId = builder.virtualModuleId;
        mTabCategory = builder.tabCategory;
        mTimeOut = DEFAULT_TIME_OUT_MILLIS;
        mLoadAdvertDataListener = builder.listener;
        mAdControlInterceptor = builder.interceptor;
        mOuterAdLoaders = builder.outerAdLoaders;
    }

    public static class Builder {
        private final Context context;
        private final int virtualModuleId;
        private final String tabCategory;
        private final AdSdkManager.ILoadAdvertDataListener listener;
        private AdControlInterceptor interceptor;
        private final Map<Integer, OuterAdLoader> outerAdLoaders = new HashMap<>();

        public Builder(Context context, int virtualModuleId, String tabCategory,
                AdSdkManager.ILoadAdvertDataListener listener) {
            this.context = context;
            this.virtualModuleId = virtualModuleId;
            this.tabCategory = tabCategory;
            this.listener = listener;
        }

        public Builder adControlInterceptor(AdControlInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder outerAdLoader(int advDataSource, OuterAdLoader loader) {
            outerAdLoaders.put(advDataSource, loader);
            return this;
        }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}

// Stand-in for the maker's ad SDK hook for ad sources that the app loads itself: one load call per ad type, results through OuterSdkAdSourceListener.
package com.cs.bd.ad.params;

import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;

public abstract class OuterAdLoader {
    public interface OuterSdkAdSourceListener {
        void onFinish(SdkAdSourceAdInfoBean info);

        void onException(int code);

        void onAdShowed(Object adObject);

        void onAdClicked(Object adObject);

        void onAdClosed(Object adObject);
    }

    public abstract void loadSplashAd(int adVirtualId, String adRealId, OuterSdkAdSourceListener listener);

    public abstract void loadAdvType12(int adVirtualId, String adRealId, OuterSdkAdSourceListener listener);

    public abstract void loadAdvType13(int adVirtualId, String adRealId, OuterSdkAdSourceListener listener);

    public abstract void loadInfoFlowNativeAd(int adVirtualId, String adRealId, OuterSdkAdSourceListener listener);

    public abstract void loadBannerAd(int adVirtualId, String adRealId, OuterSdkAdSourceListener listener);
}

// Stand-in for the maker's ad SDK manager; only its load listener type is used.
package com.cs.bd.ad.manager;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;

public class AdSdkManager {
    public interface ILoadAdvertDataListener {
        void onRequest(BaseModuleDataItemBean moduleDataItem);

        void onAdInfoFinish(boolean isCache, AdModuleInfoBean bean);

        void onAdFail(int statusCode);

        void onAdShowed(Object adObject);

        void onAdClicked(Object adObject);

        void onAdClosed(Object adObject);

        void onVideoPlayStart(Object adObject);

        void onVideoPlayFinish(Object adObject);

        void onRewardGained(Object adObject);

        void onAdImageFinish(AdModuleInfoBean bean);

        void onAdRevenueFetched(Object revenue);
    }
}

// Stand-in for the maker's ad SDK API. There is no ad config server, so every load is filled on the main looper with one native placeholder view marked "Ad" from no ad network (data source 0); the view reports shown when attached, clicked on a tap and closed when detached.
package com.cs.bd.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import java.util.Collections;

public final class AdSdkApi {
    private static final int AD_TYPE_NATIVE = 3;
    private static final int ERROR_NO_FILL = 21;

    private static Context sContext;

    private AdSdkApi() {
    }

    public static Context getContext() {
        return sContext;
    }

    public static void loadAdBean(AdSdkParamsBuilder params) {
        sContext = params.mContext.getApplicationContext();
        AdSdkManager.ILoadAdvertDataListener listener = params.mLoadAdvertDataListener;
        BaseModuleDataItemBean item = new BaseModuleDataItemBean();
        item.setModuleId(params.mVirtualModuleId);
        item.setVirtualModuleId(params.mVirtualModuleId);
        item.setOnlineAdvType(AD_TYPE_NATIVE);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (params.mAdControlInterceptor != null && !params.mAdControlInterceptor.isLoadAd(item)) {
                listener.onAdFail(ERROR_NO_FILL);
                return;
            }
            listener.onRequest(item);
            SdkAdSourceAdInfoBean info = new SdkAdSourceAdInfoBean();
            info.addAdViewList(String.valueOf(params.mVirtualModuleId),
                    Collections.singletonList(createAdView(params.mContext, listener)));
            AdModuleInfoBean bean = new AdModuleInfoBean();
            bean.setModuleDataItemBean(item);
            bean.setSdkAdControlInfo(item);
            bean.setSdkAdSourceAdInfoBean(info);
            listener.onAdInfoFinish(false, bean);
        });
    }

    private static View createAdView(Context context, AdSdkManager.ILoadAdvertDataListener listener) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(listener::onAdClicked);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShowed(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                listener.onAdClosed(v);
            }
        });
        return view;
    }
}

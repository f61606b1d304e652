// Stand-in for the maker's ad SDK API. Its config server is replaced by setModuleConfig and by a JSON file of config items (the file that the system property "ad.modules.file" names, else the app's asset "ad_sdk/modules.json"): a module with a config item is loaded from the item's source (the app's own loader for that source, else the third-party loaders through AdControlProcessor); a module without one is filled on the main looper with one native placeholder view marked "Ad" from no ad network (data source 0), which reports shown when attached, clicked on a tap and closed when detached.
package com.cs.bd.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.OuterAdLoader;
import com.cs.bd.ad.sdk.adsrc.AdControlProcessor;
import com.cs.bd.ad.sdk.adsrc.ICallback;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdSdkApi {
    private static final int AD_TYPE_NATIVE = 3;
    private static final int ERROR_NO_FILL = 21;

    private static final String FILE_PROPERTY = "ad.modules.file";
    private static final String ASSET = "ad_sdk/modules.json";

    private static final Map<Integer, BaseModuleDataItemBean> sModuleConfigs = new HashMap<>();
    private static boolean sConfigFileRead;
    private static Context sContext;

    private AdSdkApi() {
    }

    public static Context getContext() {
        return sContext;
    }

    /** Sets the config item of a module, as the config server would serve it. */
    public static synchronized void setModuleConfig(BaseModuleDataItemBean item) {
        sModuleConfigs.put(item.getVirtualModuleId(), item);
    }

    private static synchronized BaseModuleDataItemBean getModuleConfig(Context context, int moduleId) {
        if (!sConfigFileRead) {
            sConfigFileRead = true;
            readConfigFile(context);
        }
        return sModuleConfigs.get(moduleId);
    }

    /** The ECPM (in cents) that the config item of the ad id gives, "0" without one. */
    public static synchronized String getEcpm(String adId) {
        if (!sConfigFileRead && sContext != null) {
            sConfigFileRead = true;
            readConfigFile(sContext);
        }
        for (BaseModuleDataItemBean item : sModuleConfigs.values()) {
            if (item.getAdId() != null && item.getAdId().equals(adId)) {
                return item.getEcpm();
            }
        }
        return "0";
    }

    /** Items set through setModuleConfig win over the file's. No file or asset: no items. */
    private static void readConfigFile(Context context) {
        String file = System.getProperty(FILE_PROPERTY);
        try (InputStream in = file != null ? new FileInputStream(file) : context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            JSONArray items = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                BaseModuleDataItemBean item = new BaseModuleDataItemBean();
                item.setModuleId(json.getInt("moduleId"));
                item.setVirtualModuleId(json.getInt("moduleId"));
                item.setAdvDataSource(json.getInt("advDataSource"));
                item.setOnlineAdvType(json.getInt("onlineAdvType"));
                item.setAdId(json.getString("adId"));
                item.setSingleOvertime(json.optLong("singleOvertime"));
                item.setEcpm(json.optString("ecpm", "0"));
                if (!sModuleConfigs.containsKey(item.getVirtualModuleId())) {
                    sModuleConfigs.put(item.getVirtualModuleId(), item);
                }
            }
        } catch (IOException | JSONException ignored) {
            // No readable file: the modules without items get the placeholder.
        }
    }

    public static void loadAdBean(AdSdkParamsBuilder params) {
        sContext = params.mContext.getApplicationContext();
        AdSdkManager.ILoadAdvertDataListener listener = params.mLoadAdvertDataListener;
        BaseModuleDataItemBean configured = getModuleConfig(sContext, params.mVirtualModuleId);
        BaseModuleDataItemBean item = configured != null ? configured : placeholderItem(params.mVirtualModuleId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (params.mAdControlInterceptor != null && !params.mAdControlInterceptor.isLoadAd(item)) {
                listener.onAdFail(ERROR_NO_FILL);
                return;
            }
            OuterAdLoader outerAdLoader = params.mOuterAdLoaders.get(item.getAdvDataSource());
            if (configured != null && outerAdLoader != null) {
                listener.onRequest(item);
                loadOuter(outerAdLoader, item, listener);
                return;
            }
            if (configured != null) {
                AdControlProcessor processor = new AdControlProcessor(item);
                if (processor.canProcess()) {
                    processor.process(params, item, new ICallback() {
                        @Override
                        public void onRequest(BaseModuleDataItemBean dataItemBean) {
                            listener.onRequest(dataItemBean);
                        }

                        @Override
                        public void onSuccess(AdModuleInfoBean bean) {
                            bean.setModuleDataItemBean(item);
                            listener.onAdInfoFinish(false, bean);
                        }

                        @Override
                        public void onFail(int errorCode, String message) {
                            listener.onAdFail(errorCode);
                        }
                    });
                } else {
                    listener.onAdFail(ERROR_NO_FILL);
                }
                return;
            }
            listener.onRequest(item);
            SdkAdSourceAdInfoBean info = new SdkAdSourceAdInfoBean();
            info.addAdViewList(String.valueOf(params.mVirtualModuleId),
                    Collections.singletonList(createAdView(params.mContext, listener)));
            listener.onAdInfoFinish(false, moduleInfo(item, info));
        });
    }

    private static BaseModuleDataItemBean placeholderItem(int moduleId) {
        BaseModuleDataItemBean item = new BaseModuleDataItemBean();
        item.setModuleId(moduleId);
        item.setVirtualModuleId(moduleId);
        item.setOnlineAdvType(AD_TYPE_NATIVE);
        return item;
    }

    private static AdModuleInfoBean moduleInfo(BaseModuleDataItemBean item, SdkAdSourceAdInfoBean info) {
        AdModuleInfoBean bean = new AdModuleInfoBean();
        bean.setModuleDataItemBean(item);
        bean.setSdkAdControlInfo(item);
        bean.setSdkAdSourceAdInfoBean(info);
        return bean;
    }

    /** Calls the app's loader by the item's ad type: 8 splash, 4 reward, 2/7 interstitial, 1/5 banner, else native. */
    private static void loadOuter(OuterAdLoader loader, BaseModuleDataItemBean item,
            AdSdkManager.ILoadAdvertDataListener listener) {
        OuterAdLoader.OuterSdkAdSourceListener sourceListener = new OuterAdLoader.OuterSdkAdSourceListener() {
            @Override
            public void onFinish(SdkAdSourceAdInfoBean info) {
                if (info == null || info.getAdViewList().isEmpty()) {
                    listener.onAdFail(ERROR_NO_FILL);
                } else {
                    listener.onAdInfoFinish(false, moduleInfo(item, info));
                }
            }

            @Override
            public void onException(int code) {
                listener.onAdFail(code);
            }

            @Override
            public void onAdShowed(Object adObject) {
                listener.onAdShowed(adObject);
            }

            @Override
            public void onAdClicked(Object adObject) {
                listener.onAdClicked(adObject);
            }

            @Override
            public void onAdClosed(Object adObject) {
                listener.onAdClosed(adObject);
            }
        };
        int virtualId = item.getVirtualModuleId();
        String realId = item.getAdId();
        switch (item.getOnlineAdvType()) {
            case 8:
                loader.loadSplashAd(virtualId, realId, sourceListener);
                break;
            case 4:
                loader.loadAdvType12(virtualId, realId, sourceListener);
                break;
            case 2:
            case 7:
                loader.loadAdvType13(virtualId, realId, sourceListener);
                break;
            case 1:
            case 5:
                loader.loadBannerAd(virtualId, realId, sourceListener);
                break;
            default:
                loader.loadInfoFlowNativeAd(virtualId, realId, sourceListener);
                break;
        }
    }

    private static View createAdView(Context context, AdSdkManager.ILoadAdvertDataListener listener) {
        TextView view = AdPlaceholder.view(context, listener::onAdClicked);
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

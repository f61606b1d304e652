/*
 * Loads ads from one third-party source for a single module config and reports exactly one outcome
 * to an ICallback. The constructor resolves an AdLoader through AdLoaderFactory. Callers check
 * canProcess() before process(), because process() otherwise calls load on a null loader.
 * process() builds an AdSrcCfg, starts a TimeOutGuard and gives the loader a ListenerCombination
 * that serves as both the guard's task and the loader's listener. Whichever of success, failure or
 * timeout arrives first is delivered through a shared AtomicBoolean, and later ones are dropped.
 */
package com.cs.bd.ad.sdk.adsrc;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.cs.bd.c.b;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.utils.TimeOutGuard;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本类用来完成从第三方渠道加载广告的所有逻辑
 */
public class AdControlProcessor {
    private final BaseModuleDataItemBean mDataItemBean;
    /**
     * Null when no factory is kept for the source, the SDK class is absent, or the factory has no
     * loader for the ad type; canProcess() reports exactly this.
     */
    private final AdLoader mAdLoader;

    public AdControlProcessor(BaseModuleDataItemBean dataItem) {
        mDataItemBean = dataItem;
        AdLoaderFactory factory = AdLoaderFactory.getFactory(dataItem);
        mAdLoader = (factory == null) ? null : factory.createAdLoader(dataItem);
    }

    public boolean canProcess() {
        return mAdLoader != null;
    }

    /**
     * The dataItem argument is used only for the per-module timeout; everything else reads the
     * constructor's mDataItemBean.
     */
    public void process(AdSdkParamsBuilder adSdkParams, BaseModuleDataItemBean dataItem, final ICallback callback) {
        final AdSrcCfg adSrcCfg = new AdSrcCfg(adSdkParams, mDataItemBean);
        // An invalid config fails at once with code 21, before the guard or loader start, so no
        // timeout can fire for it.
        if (!adSrcCfg.isValid()) {
            if (LogUtils.isShowLog()) {
                LogUtils.i("Ad_SDK", String.format("[vmId: %d]loadAd(fail, adId=%s, errorCode=%d, errorMsg=%s)",
                        mDataItemBean.getVirtualModuleId(), adSrcCfg.getPlacementId(), -1, "空的广告id"));
            }
            callback.onFail(21, "广告ID不能配置为空!");
            return;
        }
        if (LogUtils.isShowLog()) {
            LogUtils.i("Ad_SDK", String.format("[vmId: %d]loadAd(start loading, appId=%s adId=%s)",
                    mDataItemBean.getVirtualModuleId(), adSrcCfg.getAppId(), adSrcCfg.getPlacementId()));
        }
        final TimeOutGuard timeOutGurad = new TimeOutGuard();
        // The milliseconds elapsed since this point are passed to b.a on success and on both kinds
        // of failure.
        final long startTime = System.currentTimeMillis();
        b.a(adSdkParams.mContext, adSrcCfg.getPlacementId(),
                adSdkParams.mTabCategory, mDataItemBean, adSdkParams);
        ListenerCombination proxyListener = new ListenerCombination() {
            @Override
            public void onRequest(BaseModuleDataItemBean child) {
                callback.onRequest(child);
            }

            @Override
            public void onSuccess(List<Object> object) {
                // The first terminal event wins: checkCalled() sets the flag, so a success that
                // arrives after a timeout is ignored.
                if (checkCalled()) return;
                timeOutGurad.cancel();
                SdkAdSourceAdInfoBean info = new SdkAdSourceAdInfoBean();
                info.addAdViewList(adSrcCfg.getPlacementId(), object);
                List<SdkAdSourceAdWrapper> wrappers = info.getAdViewList();
                // A reported success that yields no wrappers becomes a "no fill" failure with code
                // 21; the flag is already set, so doFail is called directly instead of onFail.
                if (wrappers == null || wrappers.isEmpty()) {
                    doFail(false, 21, "no fill");
                    return;
                }
                AdModuleInfoBean adModuleInfoBean = new AdModuleInfoBean();
                adModuleInfoBean.setSdkAdSourceAdInfoBean(info);
                adModuleInfoBean.setSdkAdControlInfo(mDataItemBean);
                b.a(adSdkParams.mContext, adSrcCfg.getPlacementId(),
                        adSdkParams.mTabCategory, 1,
                        mDataItemBean, System.currentTimeMillis() - startTime, adSdkParams);
                if (LogUtils.isShowLog()) {
                    LogUtils.i("Ad_SDK", String.format("[vmId: %d]loadAd(success, adId=%s)",
                            mDataItemBean.getVirtualModuleId(), adSrcCfg.getPlacementId()));
                }
                callback.onSuccess(adModuleInfoBean);
            }

            @Override
            public void onFail(int errorCode, String message) {
                if (checkCalled()) return;
                timeOutGurad.cancel();
                doFail(false, errorCode, message);
            }

            @Override
            public void onTimeOut() {
                if (checkCalled()) return;
                // There is no cancel here because the guard itself fired; the empty message is
                // replaced in doFail.
                doFail(true, 21, "");
            }

            void doFail(boolean isTimeOut, int errorCode, String message) {
                if (isTimeOut) {
                    message = "load time out";
                }
                if (LogUtils.isShowLog()) {
                    LogUtils.i("Ad_SDK", String.format(
                            "[vmId: %d]loadAd(fail, adId=%s, errorCode=%d, errorMsg=%s)", mDataItemBean.getVirtualModuleId(),
                            adSrcCfg.getPlacementId(), errorCode, message));
                }
                // -2: timed out, -1: failed
                int type = isTimeOut ? -2 : -1;
                b.a(adSdkParams.mContext, adSrcCfg.getPlacementId(),
                        adSdkParams.mTabCategory, type, mDataItemBean,
                        System.currentTimeMillis() - startTime, adSdkParams);
                // The caller gets the loader's own errorCode, while the timeout path always passes
                // 21 with "load time out".
                callback.onFail(errorCode, message);
            }
        };

        // Example: singleOvertime 0 and mTimeOut 5000 give a 5000 ms guard; any positive
        // singleOvertime overrides mTimeOut.
        long moduleTimeout = dataItem.getSingleOvertime();
        // The guard is started before load so that a cancel() from a result delivered during load
        // comes after start().
        timeOutGurad.start(moduleTimeout > 0 ? moduleTimeout : adSdkParams.mTimeOut, proxyListener, null);
        mAdLoader.load(adSrcCfg, proxyListener);
    }

    /**
     * One object acts as both the timeout task and the load listener, so both paths share mCalled.
     */
    abstract static class ListenerCombination extends TimeOutGuard.TimeOutTask implements IAdLoadListener {
        private AtomicBoolean mCalled = new AtomicBoolean(false);

        protected boolean checkCalled() {
            // getAndSet returns the previous value: false only for the first caller and true for
            // every later one.
            return mCalled.getAndSet(true);
        }
    }
}

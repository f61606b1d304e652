/*
 * Chooses the loader that fetches ads from a given third-party source. getFactory maps
 * getAdvDataSource() to a source factory and keeps it only if hasSdk() finds that SDK's entry
 * class on the classpath; otherwise it returns null. Each factory's createAdLoader maps
 * getOnlineAdvType() to a loader. Some types share one loader (1 and 5 give a banner loader, 2 and
 * 7 an interstitial loader), and unlisted types give null. Callers must therefore handle null from
 * both steps.
 */
package com.cs.bd.ad.sdk.adsrc;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.sdk.adsrc.applovin.AppLovinBannerLoader;
import com.cs.bd.ad.sdk.adsrc.applovin.AppLovinInterstitialLoader;
import com.cs.bd.ad.sdk.adsrc.applovin.AppLovinNativeLoader;
import com.cs.bd.ad.sdk.adsrc.applovin.AppLovinRewardLoader;
import com.cs.bd.ad.sdk.adsrc.helium.HeliumBannerLoader;
import com.cs.bd.ad.sdk.adsrc.helium.HeliumInterstitialLoader;
import com.cs.bd.ad.sdk.adsrc.helium.HeliumRewardLoader;
import com.cs.bd.ad.sdk.adsrc.hms.HmsBannerLoader;
import com.cs.bd.ad.sdk.adsrc.hms.HmsInterstitialLoader;
import com.cs.bd.ad.sdk.adsrc.hms.HmsNativeLoader;
import com.cs.bd.ad.sdk.adsrc.hms.HmsRewardLoader;
import com.cs.bd.ad.sdk.adsrc.hms.HmsSplashLoader;
import com.cs.bd.ad.sdk.adsrc.tradplus.TPBannerLoader;
import com.cs.bd.ad.sdk.adsrc.tradplus.TPDrawFeedLoader;
import com.cs.bd.ad.sdk.adsrc.tradplus.TPInterstitialLoader;
import com.cs.bd.ad.sdk.adsrc.tradplus.TPNativeExpressLoader;
import com.cs.bd.ad.sdk.adsrc.tradplus.TPNativeLoader;
import com.cs.bd.ad.sdk.adsrc.tradplus.TPRewardLoader;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.utils.StringUtils;

/**
 * 本类管理所有广告源的广告加载器
 */
public abstract class AdLoaderFactory {
    /**
     * Each real factory answers by probing one SDK class name with checkClassExist.
     */
    abstract boolean hasSdk(BaseModuleDataItemBean dataItemBean);

    public abstract AdLoader createAdLoader(BaseModuleDataItemBean dataItemBean);

    public static AdLoaderFactory getFactory(BaseModuleDataItemBean dataItemBean) {
        AdLoaderFactory factory;
        // Unknown source values fall to DummyFactory, whose hasSdk is always false, so they end as
        // null.
        switch (dataItemBean.getAdvDataSource()) {
            case 20:
                factory = new AppLovinFactory();
                break;
            case 74:
                factory = new HmsFactory();
                break;
            case 49:
                factory = new HeliumFactory();
                break;
            case 71:
                factory = new TPFactory();
                break;
            default:
                factory = new DummyFactory();
                break;
        }
        boolean result = factory.hasSdk(dataItemBean);
        // This is logged only for a known source whose SDK class is missing; unknown sources stay
        // silent.
        if (LogUtils.isShowLog() && !result && !(factory instanceof DummyFactory)) {
            LogUtils.i("Ad_SDK", String.format("[vmId:%d]loadAd(third ad sdk not installed, advSource=%d)",
                    dataItemBean.getVirtualModuleId(), dataItemBean.getAdvDataSource()));
        }
        // Example: source 71 without the TradPlus class gives a TPFactory whose hasSdk is false,
        // so null is returned.
        return result ? factory : null;

    }

    /**
     * Resolves the name with Class.forName, which also initializes the class; a name that
     * StringUtils.isEmpty rejects returns false without a lookup. Only ClassNotFoundException is
     * turned into false; other errors from loading or initialization propagate to the caller.
     */
    public static boolean checkClassExist(String className) {
        if (StringUtils.isEmpty(className)) {
            return false;
        }
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static class AppLovinFactory extends AdLoaderFactory {
        @Override
        boolean hasSdk(BaseModuleDataItemBean dataItemBean) {
            return checkClassExist("com.applovin.sdk.AppLovinSdk");
        }

        @Override
        public AdLoader createAdLoader(BaseModuleDataItemBean dataItemBean) {
            // Types 1 and 5 share the banner loader and 2 and 7 the interstitial loader; types 6,
            // 8, 10 and 11 return null for this source.
            switch (dataItemBean.getOnlineAdvType()) {
                case 1:
                case 5:
                    return new AppLovinBannerLoader();
                case 3:
                    return new AppLovinNativeLoader();
                case 4:
                    return new AppLovinRewardLoader();
                case 2:
                case 7:
                    return new AppLovinInterstitialLoader();
                default:
                    return null;
            }
        }
    }

    private static class HeliumFactory extends AdLoaderFactory {
        @Override
        boolean hasSdk(BaseModuleDataItemBean dataItemBean) {
            // Availability for this source is decided by the same AppLovin class that
            // AppLovinFactory checks.
            return checkClassExist("com.applovin.sdk.AppLovinSdk");
        }

        @Override
        public AdLoader createAdLoader(BaseModuleDataItemBean dataItemBean) {
            // There is no case for type 3, so a native request yields null for this source even
            // when the SDK class is present.
            switch (dataItemBean.getOnlineAdvType()) {
                case 1:
                case 5:
                    return new HeliumBannerLoader();
                case 4:
                    return new HeliumRewardLoader();
                case 2:
                case 7:
                    return new HeliumInterstitialLoader();
                default:
                    return null;
            }
        }
    }

    private static class TPFactory extends AdLoaderFactory {
        @Override
        boolean hasSdk(BaseModuleDataItemBean dataItemBean) {
            return checkClassExist("com.tradplus.ads.open.TradPlusSdk");
        }

        @Override
        public AdLoader createAdLoader(BaseModuleDataItemBean dataItemBean) {
            // This is the widest mapping: 11 gives the draw-feed loader, and 6 and 10 share the
            // native-express loader.
            switch (dataItemBean.getOnlineAdvType()) {
                case 1:
                case 5:
                    return new TPBannerLoader();
                case 3:
                    return new TPNativeLoader();
                case 4:
                    return new TPRewardLoader();
                case 2:
                case 7:
                    return new TPInterstitialLoader();
                case 11:
                    return new TPDrawFeedLoader();
                case 6:
                case 10:
                    return new TPNativeExpressLoader();
                default:
                    return null;
            }
        }
    }

    private static class HmsFactory extends AdLoaderFactory {
        @Override
        boolean hasSdk(BaseModuleDataItemBean dataItemBean) {
            return checkClassExist("com.huawei.hms.ads.HwAds");
        }

        @Override
        public AdLoader createAdLoader(BaseModuleDataItemBean dataItemBean) {
            switch (dataItemBean.getOnlineAdvType()) {
                case 1:
                case 5:
                    return new HmsBannerLoader();
                case 3:
                    return new HmsNativeLoader();
                case 4:
                    return new HmsRewardLoader();
                // Of the four factories only this one handles type 8, which returns the splash
                // loader.
                case 7:
                case 2:
                    return new HmsInterstitialLoader();
                case 8:
                    return new HmsSplashLoader();
                default:
                    return null;
            }
        }
    }

    /**
     * Fallback for unrecognised sources: hasSdk is always false and createAdLoader always returns
     * null.
     */
    private static class DummyFactory extends AdLoaderFactory {
        @Override
        boolean hasSdk(BaseModuleDataItemBean dataItemBean) {
            return false;
        }

        @Override
        public AdLoader createAdLoader(BaseModuleDataItemBean dataItemBean) {
            return null;
        }
    }

}

/*
 * Drives the splash screen's ad flow. start records the launch flags and hops to the UI thread.
 * There, onSplashReady creates the ad strategies, publishes readiness and buy info, then waits for
 * the buy-channel value before pushing the ad config to AdEntry. The ad library reports back
 * through AdStateListener, and onAdShown and onFlowEnd post the matching splash view callbacks.
 * loadAd and release share the two strategy fields: release cancels the timed one and drops both.
 */
package com.hd.wallpaper.backgrounds.splash.presenter;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.hd.wallpaper.backgrounds.splash.SplashView2;
import com.torvetec.module.ad.AdEntry;
import com.torvetec.module.ad.params.AdParamsConstants;
import com.torvetec.module.ad.params.AdParamsFlag;
import com.torvetec.module.ad.proxy.core.AdStateListener;
import com.torvetec.module.ad.strategy.SplashAdStrategy;
import com.torvetec.module.ad.strategy.HomeInterStrategy;
import com.torvetec.module.common.AppHelper;
import com.torvetec.module.common.buychannel.BuyChannelHolder;
import com.torvetec.module.common.util.HandlerUtils;

/**
 * 广告流程控制
 */
public class SplashAdController implements AdStateListener {

    /**
     * Taken at construction and passed to createTimedStrategy, so the strategy gets the
     * controller's creation moment rather than the later start call.
     */
    private final Long startTime;
    private final SplashView2 splashView;
    private HomeInterStrategy.HomeInterConfig adLoader;
    private SplashAdStrategy interstitialAd;
    /**
     * Set by start before loadAd reads it, and passed to both strategy factories.
     */
    private boolean isFirstLaunch = false;
    /**
     * True on a hot start; loadAd then ends the flow without creating any strategy.
     */
    private boolean skipAd = false;

    private final MutableLiveData<Boolean> adReadyLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> purchaseLiveData = new MutableLiveData<>();

    public SplashAdController(SplashView2 splashView) {
        startTime = System.currentTimeMillis();
        this.splashView = splashView;
    }

    /**
     * 广告展示回调
     */
    @Override
    public void onAdShown(String adId) {
        // The view call is posted through HandlerUtils, so it runs as a separate task rather than
        // inside the ad library's callback.
        HandlerUtils.post(splashView::onAdLoaded);
    }

    /**
     * 流程结束回调
     */
    @Override
    public void onFlowEnd() {
        // Also called directly from loadAd when the ad is skipped; the post keeps onAdClosed out
        // of that call chain.
        HandlerUtils.post(splashView::onAdClosed);
    }

    public void start(boolean isFirstLaunch, boolean isHotStart) {

        this.isFirstLaunch = isFirstLaunch;
        skipAd = isHotStart;

        Activity activity = splashView.getActivity();

        // The steps that follow call LiveData.setValue, which must run on the main thread.
        // runOnUiThread runs the lambda at once if start is already on the UI thread.
        activity.runOnUiThread(() -> onSplashReady(activity));
    }

    /**
     * The strategies are created, or on a hot start the flow-end post is queued, before
     * updateBuyInfo and updateConfig reach AdEntry.
     */
    private void onSplashReady(Activity activity) {

        // 加载广告
        loadAd();

        // 标记广告就绪
        markAdReady(activity);

        // 检查购买状态后请求广告
        checkPurchaseThenAd(activity);
    }

    /**
     * 释放资源
     */
    public void release() {

        // The strategy is read into a local so cancel runs on it before both fields are cleared.
        // If loadAd skipped the ad, both fields are null and nothing is called.
        SplashAdStrategy interstitialAd = this.interstitialAd;

        if (interstitialAd != null) {
            interstitialAd.cancel();
        }

        this.interstitialAd = null;
        this.adLoader = null;
    }

    /**
     * 标记广告准备就绪
     */
    private void markAdReady(Activity activity) {

        // 通知广告准备
        adReadyLiveData.setValue(true);

        // 发送广告展示
        sendSplashShownEvent();
    }

    /**
     * 检查购买状态再广告
     */
    private void checkPurchaseThenAd(Activity activity) {

        MutableLiveData<Boolean> buyChannelLiveData = BuyChannelHolder.getLiveData();

        Boolean isBought = buyChannelLiveData.getValue();

        // A value already true sends the config at once with no observers registered; null or
        // false falls through to waiting for the channel.
        if (Boolean.TRUE.equals(isBought)) {
            purchaseLiveData.setValue(true);
            sendAdRequestEvent();   // 广告请求
            return;
        }

        if (activity instanceof LifecycleOwner) {

            LifecycleOwner owner = (LifecycleOwner) activity;

            // With a lifecycle owner, both observers are tied to the activity. Each value relayed
            // from the buy channel re-sends the config, so this can fire more than once. If the
            // channel already holds false, that false is delivered once the activity is active and
            // also triggers a send.
            purchaseLiveData.observe(owner, this::onPurchaseChanged);

            buyChannelLiveData.observe(owner, purchaseLiveData::setValue);

        } else {

            purchaseLiveData.observeForever(this::onPurchaseChecked);

            // This anonymous observer removes itself on its first value, so only that one value is
            // relayed into purchaseLiveData.
            buyChannelLiveData.observeForever(new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean integer) {
                    handlePurchase(integer);
                }

                public void handlePurchase(Boolean purchase) {
                    buyChannelLiveData.removeObserver(this);
                    purchaseLiveData.setValue(purchase);
                }
            });
        }
    }

    /**
     * 购买状态改变
     */
    private void onPurchaseChanged(Boolean purchase) {
        // The purchase value is ignored; any delivery, true or false, triggers the config update.
        sendAdRequestEvent();
    }

    /**
     * 购买状态检查完毕
     */
    private void onPurchaseChecked(Boolean purchase) {
        // Same as onPurchaseChanged, used on the observeForever path.
        sendAdRequestEvent();
    }

    private void sendSplashShownEvent() {

        AdParamsConstants constants = new AdParamsConstants();

        // A fresh AdParamsConstants is handed over; nothing is set on it here.
        AdEntry.INSTANCE.updateBuyInfo(constants);
    }

    private void sendAdRequestEvent() {

        boolean isTestChannel = AppHelper.INSTANCE.isChannelExcluded();

        // The exclusion check goes in as the first AdParamsFlag argument and the channel name as
        // the second.
        AdParamsFlag flag = new AdParamsFlag(isTestChannel, AppHelper.INSTANCE.getChannelName());

        AdEntry.INSTANCE.updateConfig(flag);
    }

    /**
     * 加载广告
     */
    private void loadAd() {

        // 跳出广告
        if (splashView == null || skipAd) {

            // 流程结束
            onFlowEnd();

            return;
        }

        // 设置广告对象
        Activity activity = splashView.getActivity();

        // The timed strategy gets this controller as its listener, which is how onAdShown and
        // onFlowEnd reach the splash view; release later cancels it.
        interstitialAd = AdEntry.INSTANCE
                .createTimedStrategy(activity, isFirstLaunch, this, startTime);

        // The simple strategy is only stored; release nulls it without calling anything on it.
        adLoader = AdEntry.INSTANCE.createSimpleStrategy(activity, isFirstLaunch);
    }

    /**
     * Loading alone changes nothing on screen; the view reacts only when the ad is shown or the
     * flow ends.
     */
    @Override
    public void onAdLoaded(String adId) {
    }
}

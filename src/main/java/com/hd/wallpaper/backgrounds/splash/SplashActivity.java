/*
 * Launch splash that records startup statistics, runs the splash ad controller and then sends the
 * user to the pre-process screen or the main page. onCreate relies on initBundle having already
 * filled isFirstLaunch and isHotStart, and on createPresenter having assigned presenter2, which
 * initPresenter starts. When the ad closes, enterApp runs once: it releases the controller,
 * reports the first-launch load time and hands off to checkPreProcess. A 25-second progress bar
 * fills on its own timer, independent of the ad.
 */
package com.hd.wallpaper.backgrounds.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.deeplink.DeepLinkManager;
import com.hd.wallpaper.backgrounds.pre_process.PreProcessActivity;
import com.hd.wallpaper.backgrounds.splash.presenter.SplashAdController;
import com.hd.wallpaper.backgrounds.splash.presenter.SplashContract;
import com.hd.wallpaper.backgrounds.splash.presenter.SplashPresenter;
import com.hd.wallpaper.backgrounds.toast.TimeTracker;
import com.torvetec.module.common.AppHelper;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigationbar.NavigationBarHelper;
import com.torvetec.module.common.buychannel.BuyChannelProxy;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.stats.EventReporter;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.common.util.kit.MmkvUtils;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.statistics.StatisticsEvent.EventBuilder;
import com.torvetec.module.framework.util.StatusBarUtil;

import java.util.Calendar;

public class SplashActivity extends CommonActivity implements SplashView2, SplashNavigator {

    /**
     * Static, so it is fixed when the class is first initialized in the process, not per activity;
     * enterApp measures load time from it.
     */
    private static final long startTimeMillis = Calendar.getInstance().getTimeInMillis();
    private boolean isHotStart; //热启动
    private boolean isFirstLaunch; // 是否第一次启动
    private SplashAdController presenter2;

    private ProgressBar progressBar;
    private CountDownTimer progressTimer;

    /**
     * 是否已经进入过应用，避免多次进入应用
     */
    private boolean hasEnteredApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeTracker.setLastTick(Calendar.getInstance().getTimeInMillis());

        DeepLinkManager.INSTANCE.reportWakeUp();
        StatusBarUtil.setTranslucent(this);
        initPresenter();
        // 1 reports a cold start, 2 a hot start.
        AnalyticsReporter.reportWithValue("app_launch", isHotStart ? 2 : 1);
        HandlerUtils.post(this, SplashActivity::reportStartPage);

        // First launches skip the online buy-channel query.
        if (isFirstLaunch) {
            return;
        }

        BuyChannelProxy.queryOnlineBuyChannel(false);
    }

    private static void reportStartPage() {
        AnalyticsReporter.reportByName("startpage_f000");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter2 != null) {
            presenter2.release();
        }
        // Stops the progress timer so its onTick callbacks end together with the activity.
        progressTimer.cancel();
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NONE;
    }

    /**
     * Assigns the ad controller as a side effect; initPresenter depends on this having run, since
     * presenter2 is set nowhere else.
     */
    public SplashContract createPresenter() {
        presenter2 = new SplashAdController(this);
        return new SplashPresenter(this);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void initData() {
    }

    @Override
    public void setNavigationBarHelper(NavigationBarHelper navigationBarHelper) {

    }

    @Override
    public void initBundle(Bundle savedInstanceState) {
        isFirstLaunch = AppHelper.INSTANCE.isFirstLaunch();
        // sIsHotStart is read before it is set to true, so only the first SplashActivity in a
        // process counts as a cold start and every later one as hot.
        isHotStart = TorveTecApplication.sIsHotStart;
        TorveTecApplication.sIsHotStart = true;

        if (!isHotStart) { // 冷启动时上报
            // The first param is "0" on the first launch and "1" otherwise.
            EventReporter.report(new EventBuilder(this, "app_start")
                    .firstParam(isFirstLaunch ? "0" : "1")
                    .build());
        }
    }

    @Override
    public void initView() {
        progressBar = findViewById(R.id.progress);
        // The bar's max and the timer length are both 25000 ms, so progress equals elapsed time.
        // For example, with 10000 ms remaining the bar shows 15000, which is 60%. It updates every
        // 16 ms.
        progressBar.setMax(25 * 1000);
        progressTimer = new CountDownTimer(25 * 1000, 16) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress((int) ((25 * 1000) - millisUntilFinished));
            }

            @Override
            public void onFinish() {

            }
        };
        progressTimer.start();
    }

    @Override
    public void onAdLoaded() {
        LogUtils.i("Splash_SplashActivity", "[广告]: 广告加载成功, 开始展示");
    }

    @Override
    public void onAdClosed() {
        LogUtils.i("Splash_SplashActivity", "[广告]: 广告关闭");
        // The ad closing is the only path onward from here; the hasEnteredApp guard in enterApp
        // ignores repeated close callbacks.
        enterApp();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public BasePresenter2 createPresenter2() {
        return createPresenter();
    }

    private void initPresenter() {
        presenter2.start(isFirstLaunch, isHotStart);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private void enterApp() {

        if (hasEnteredApp) {
            return;
        }
        hasEnteredApp = true;

        if (presenter2 != null) {
            presenter2.release();
        }

        if (isFirstLaunch) {
            // Whole seconds since class initialization, truncated: 4500 ms reports 4.
            int loadTime = (int) ((Calendar.getInstance().getTimeInMillis() - startTimeMillis) / 1000);
            EventReporter.report("loading_page_show", loadTime);
        }
        LogUtils.i("Splash_SplashActivity", "开始进入应用");

        checkPreProcess();
    }

    /**
     * 检测预处理相关逻辑
     */
    private void checkPreProcess() {

        // Order of routing: on the first run (flag unset) the pre-process screen is shown and the
        // flag is set. An excluded channel gets the pre-process screen every time. Otherwise the
        // main page is reached through a posted jumpToMain.
        boolean isShowPreProcess = MmkvUtils.INSTANCE.getBoolean("key_is_show_pre_process", false);
        if (!isShowPreProcess) {
            runPreProcess();
            return;
        }

        if (AppHelper.INSTANCE.isChannelExcluded()) {
            runPreProcess();
            return;
        }

        delayJumpToMain();
    }

    /**
     * 显示预处理页面
     */
    private void runPreProcess() {
        PreProcessActivity.start2(this);
        // Set after starting PreProcessActivity, so later launches pass it by unless the channel
        // is excluded.
        MmkvUtils.INSTANCE.putBoolean("key_is_show_pre_process", true);
        finishActivity();
    }

    /**
     * 通过 Handler 进入主页面
     */
    private void delayJumpToMain() {
        // Posting defers the jump to a later turn of the message loop instead of running it inside
        // the ad-close callback.
        HandlerUtils.post(this::jumpToMain);
    }

    // 热启动或没有 presenter 时直接跳转到 Main, 否则交给 presenter 处理
    private void jumpToMain() {
        if (isHotStart || presenter == null) {
            ServiceRouter.navigate("/main", "/newHomeActivity");
            finishActivity();
        } else {
            ((SplashContract) presenter).showAd();
        }
    }

    /**
     * Empty override: back is ignored while the splash is shown.
     */
    @Override
    public void onBackPressed() {

    }
}

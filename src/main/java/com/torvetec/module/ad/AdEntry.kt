/*
 * Public entry point of the ad module. The host calls init at startup to store the application and
 * home activity classes, start foreground tracking and register the default listeners once.
 * onUserAgreed then initializes AdManager and flushes pending statistics, and it does this at most
 * once. The other methods forward to the uploader, the event dispatcher and the test tools. They
 * also return splash, interstitial and hot-start strategies or builders with fixed timings already
 * set.
 */
package com.torvetec.module.ad

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.torvetec.module.ad.params.AdParamsConstants
import com.torvetec.module.ad.params.AdParamsDelay
import com.torvetec.module.ad.params.AdParamsFlag
import com.torvetec.module.ad.platforms.gromore.GroMoreSdkInitializer
import com.torvetec.module.ad.platforms.topon.TopOnSdkInitializer
import com.torvetec.module.ad.provider.AdEventDispatcher
import com.torvetec.module.ad.provider.AdEventListener
import com.torvetec.module.ad.proxy.core.AdStateListener
import com.torvetec.module.ad.strategy.HotStartStrategy
import com.torvetec.module.ad.strategy.SplashAdStrategy
import com.torvetec.module.ad.strategy.HomeInterStrategy.ActivityInterStrategy
import com.torvetec.module.ad.strategy.HomeInterStrategy.HomeInterConfig
import com.torvetec.module.ad.util.AdLog
import com.torvetec.module.ad.util.ForegroundTracker
import com.torvetec.module.ad.util.MainThreadRunner
import com.torvetec.module.ad.util.StatisticsUploader
import com.torvetec.module.common.AppHelper
import com.torvetec.module.common.buychannel.BuyChannelProxy

object AdEntry {

    private const val TAG = "AdStrategy"

    /**
     * Makes registerDefaults a no-op after its first run, so calling init again adds no duplicate
     * listeners or observers.
     */
    private var defaultsRegistered = false

    fun init(application: Application, homeActivityClasses: List<Class<*>>) {
        AdLog.setShowLog(AppHelper.isInternal)
        AdLog.info(TAG, "[Init] 初始化")

        AdContext.application = application
        // Clearing before addAll makes a repeated init replace the class list rather than append
        // to it.
        AdContext.getHomeActivityClasses().clear()
        AdContext.getHomeActivityClasses().addAll(homeActivityClasses)

        ForegroundTracker.register(application)
        registerDefaults()
    }

    fun onUserAgreed() {
        // compareAndSet lets only the first call, even among concurrent ones, run the follow-up
        // setup; later calls do nothing. It reads AdContext.application, so init must have run
        // first.
        if (AdContext.getInitFlag().compareAndSet(false, true)) {
            AdLog.info(TAG, "[Init] 用户协议同意, 执行后续初始化")
            AdManager.instance.init(AdContext.application)
            // Statistics queued before consent are flushed only after AdManager has been
            // initialized here.
            StatisticsUploader.flushPending()
        }
    }

    fun setUploader(uploader: StatisticsUploader.Uploader) {
        StatisticsUploader.setUploader(uploader)
    }

    fun updateBuyInfo(info: AdParamsConstants) {
        // LiveData.value may only be set on the main thread, so the write is posted there and
        // callers may use any thread.
        MainThreadRunner.runOnMain {
            AdLog.info(TAG, "[Config] 买量信息更新")
            AdContext.buyInfoLiveData.value = info
        }
    }

    fun updateConfig(info: AdParamsFlag) {
        MainThreadRunner.runOnMain {
            AdLog.info(TAG, "[Config] 买量信息更新")
            AdContext.configLiveData.value = info
        }
    }


    fun addAdListener(adListener: AdEventListener) {
        AdEventDispatcher.addListener(adListener)
    }

    fun initGroMore(context: Context) {
        GroMoreSdkInitializer.showTestTools(context)
    }

    fun initTopOn(context: Context) {
        TopOnSdkInitializer.launchTestTools(context)
    }

    /**
     * Returns the unbuilt builder so callers can add settings before building; createTimedStrategy
     * uses it this way to add the splash start time.
     */
    fun createStrategy(
        context: Context,
        firstTime: Boolean,
        adStateListener: AdStateListener
    ): SplashAdStrategy.Builder {
        // 60 * 1000 = 60 s load timeout; the delay parameters use 10 s.
        return SplashAdStrategy.Builder(context, firstTime, adStateListener)
            .setLoadTimeout(60 * 1000L)
            .setDelayParams(AdParamsDelay(AdParamsDelay.DelayType.getType(1), 10L * 1000L, false, true))
    }

    fun createTimedStrategy(
        context: Context, firstTime: Boolean, adStateListener: AdStateListener, splashStartTime: Long
    ): SplashAdStrategy {
        return createStrategy(context, firstTime, adStateListener)
            .setSplashStartTime(splashStartTime)
            .build(true)
    }

    fun newSimpleStrategyBuilder(
        context: Context, firstTime: Boolean
    ): HomeInterConfig.HomeInterConfigBuilder {
        // Turns off ad reuse for this builder and applies the same delay parameters as the splash
        // builder.
        return HomeInterConfig.HomeInterConfigBuilder(context, firstTime)
            .setReuseAd(false)
            .setDelayParams(AdParamsDelay(AdParamsDelay.DelayType.getType(1), 10L * 1000L, false, true))
    }

    /**
     * Applies the current config flag to the builder when one is available.
     */
    fun createActivityStrategyBuilder(
        activity: AppCompatActivity, listener: AdStateListener?
    ): ActivityInterStrategy.ActivityInterStrategyBuilder {
        return ActivityInterStrategy.ActivityInterStrategyBuilder(activity, listener).apply {
            // Reads the config once, at call time. If there is no config yet or enabled is null,
            // return@apply leaves only the lambda, and the builder is still returned without
            // setFlag.
            val flag = AdContext.configLiveData.value?.enabled ?: return@apply
            setFlag(flag)
        }
    }

    fun createSimpleStrategy(context: Context, firstTime: Boolean): HomeInterConfig {
        return newSimpleStrategyBuilder(context, firstTime).build(true)
    }

    fun createActivityStrategy(
        activity: AppCompatActivity, listener: AdStateListener?
    ): ActivityInterStrategy {
        return createActivityStrategyBuilder(activity, listener).build(true)
    }

    fun createCountdownStrategy(block: (() -> Boolean)?): HotStartStrategy.HotStartStrategyBuilder {
        // 2 * 60 * 1000L = 120,000 ms, so both the splash and interstitial intervals are two
        // minutes. A null blocker is passed through unchanged.
        return HotStartStrategy.HotStartStrategyBuilder().setSplashInterval(2 * 60 * 1000L)
            .setInterInterval(2 * 60 * 1000L)
            .setBlocker(block)
    }

    fun startCountdownStrategy(block: (() -> Boolean)?) {
        createCountdownStrategy(block).build(true)
    }

    /**
     * Runs once. It forwards every loaded-ad event to AdRevenueTracker, turns on revenue tracking
     * and re-selects the ECPM threshold mode whenever the buy channel reports a version change.
     */
    private fun registerDefaults() {
        if (defaultsRegistered) return
        defaultsRegistered = true
        addAdListener(object : AdEventListener {
            override fun onAdLoaded(adId: String, adObj: Any?, moduleBean: AdModuleInfoBean?) {
                AdRevenueTracker.dispatchAdShow(adId, adObj, moduleBean)
            }
        })

        AdRevenueTracker.enableAdvRevenue()
        BuyChannelProxy.observeUpdates(object : BuyChannelProxy.UpdateObserver() {
            // The threshold is chosen only when a version change is reported, not at the moment of
            // registration.
            override fun onVersionChanged() = applyEcpmThreshold()
        })
    }

    // Reports whether the channel's campaign value is known and picks the ECPM threshold mode.
    private fun applyEcpmThreshold() {
        val channelName = AppHelper.getChannelName()
        val ecpmValue = AdRevenueTracker.parseCampaignValue(channelName)
        StatisticsUploader.upload(
            "ad_ecpm", if (ecpmValue == null) "2" else "1"
        )

        // Example: if no campaign value is parsed, "2" is uploaded and enableActiveUser(true) is
        // called. If a value is parsed and the channel check is false, "1" is uploaded and
        // enableActiveUser(false) is called. If a value is parsed but the channel check is true,
        // "1" is uploaded and enableActiveUser(true) is still called.
        if (ecpmValue == null || AppHelper.isBaiduChannel()) {
            AdLog.info(
                "AdManager", "[用户激活] Cam未识别或百度用户, 使用默认Ecpm阈值, 等待Ecpm验证后激活"
            )
            AdRevenueTracker.enableActiveUser(true)
        } else {
            AdLog.info(
                "AdManager", "[用户激活] 广告用户, 使用配置Ecpm阈值, 等待Ecpm验证后激活"
            )
            AdRevenueTracker.enableActiveUser(false)
        }
    }

}

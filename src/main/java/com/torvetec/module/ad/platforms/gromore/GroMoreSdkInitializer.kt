/*
 * Initializes the GroMore mediation SDK at most once per process and publishes the outcome through
 * a LiveData flag. It can also open the mediation test tool through reflection. init builds a
 * TTAdConfig, passes it to TTAdSdk.init, and then calls TTAdSdk.start with a callback that posts
 * success or failure into initResult.
 */
package com.torvetec.module.ad.platforms.gromore

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.torvetec.module.ad.R
import com.torvetec.module.ad.ids.AdUnitIds
import com.torvetec.module.ad.util.AdLog
import com.torvetec.module.common.AppHelper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 穿山甲 GroMore 聚合平台的 SDK 初始化工具
 *
 * <ul>
 *     <li>[init] - 初始化 SDK 入口，支持多次调用（内部保证仅执行一次）</li>
 *     <li>[showTestTools] - 启用聚合平台测试工具界面</li>
 * </ul>
 */
object GroMoreSdkInitializer {
    private const val TAG = "Ad_SDK_GroMore"

    /**
     * Guards init across threads. Once it is set it is never reset, so a failed start is not
     * retried through init.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * The flag starts as false, so observers see false both before the callback arrives and after
     * a failure. postValue delivers each change on the main thread.
     */
    val initResult = MutableLiveData(false)

    /**
     * 初始化 GroMore 广告SDK
     */
    fun init(context: Context) {
        AdLog.info(TAG, "[Init] Start Init")
        // Only the first caller flips the flag and runs the SDK setup, and that caller's context
        // is the one used. Every later call only writes the start log line.
        if (initialized.compareAndSet(false, true)) {
            TTAdSdk.init(context, createAdConfig(context))
            TTAdSdk.start(GroMoreInitCallback())
        }
    }

    /**
     * 启用聚合平台测试工具界面
     */
    fun showTestTools(context: Context) {
        try {
            // The class is looked up by name so the test tool library can be absent. If it is
            // absent, the lookup throws and the catch below logs the exception.
            val toolClass = Class.forName("com.bytedance.mtesttools.api.TTMediationTestTool")
            val callbackClass = Class.forName("com.bytedance.mtesttools.api.TTMediationTestTool\$ImageCallBack")
            val launchTestTool = toolClass.getMethod("launchTestTools", Context::class.java, callbackClass)
            // The method is invoked with a null receiver, as for a static method, and with a null
            // image callback.
            launchTestTool.invoke(null, context, null)
        } catch (e: Exception) {
            AdLog.error(TAG, "LaunchTestTools failed: ")
            AdLog.error(TAG, "Exception: " + e)
        }
    }

    // 构建广告配置
    private fun createAdConfig(context: Context): TTAdConfig {
        // SDK debug output follows the log switch, and the network test mode is enabled only in
        // debug builds.
        return TTAdConfig.Builder()
            .appId(AdUnitIds.getAdUnitId())
            .appName(context.getString(R.string.app_name))
            .debug(AdLog.isShowLog())
            .useMediation(true)
            .setMediationConfig(MediationConfig.Builder()
                .setOpenAdnTest(AppHelper.isDebugBuild).build())
            .build()
    }

    // 广告SDK初始化回调
    class GroMoreInitCallback : TTAdSdk.Callback {
        override fun success() {
            AdLog.info(TAG, "[Init] Init Success")
            initResult.postValue(true)
        }

        override fun fail(code: Int, message: String?) {
            AdLog.info(TAG, "[Init] Init Failed: $code | $message")
            initResult.postValue(false)
        }
    }
}

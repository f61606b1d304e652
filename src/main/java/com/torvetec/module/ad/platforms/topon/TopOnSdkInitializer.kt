/*
 * Starts the AnyThink SDK once per process and publishes completion through a LiveData flag. init
 * sets up a per-process WebView directory and logs SDK details. It then initialises and starts the
 * SDK with the app id and key, and in debug builds runs integration checks. launchTestTools opens
 * the SDK's debugger UI through reflection.
 */
package com.torvetec.module.ad.platforms.topon

import android.content.Context
import android.os.Build
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import com.anythink.core.api.ATSDK
import com.cs.bd.commerce.util.AppUtils
import com.torvetec.module.ad.ids.AdUnitIds
import com.torvetec.module.ad.util.AdLog
import com.torvetec.module.common.AppHelper
import java.util.concurrent.atomic.AtomicBoolean

object TopOnSdkInitializer {
    /**
     * compareAndSet lets only the first caller run the setup; the flag is set first and never
     * reset, so later calls do nothing even if the first one throws.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Starts false and becomes true through postValue, so main-thread observers see the change
     * asynchronously.
     */
    val ready = MutableLiveData(false)

    fun init(context: Context) {
        if (initialized.compareAndSet(false, true)) {
            // From Android P, each process that uses WebView needs its own data directory suffix;
            // the main process, whose name equals the package name, keeps the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = AppUtils.getCurrProcessName(context)
                val packageName = context.packageName
                if (packageName != processName) {
                    WebView.setDataDirectorySuffix(processName)
                }
            }

            val isCnSDK = ATSDK.isCnSDK()
            val version = ATSDK.getSDKVersionName()
            // Destructured, so adIds must provide component1 as the app id and component2 as the
            // key.
            val (appId, appKey) = AdUnitIds.adIds
            val debug = AppHelper.isDebugBuild

            AdLog.info("AnyThink", "[Init] Start Init")
            AdLog.info("AnyThink", "[Init] CnSDK[$isCnSDK] Version[$version] Debug[$debug]")

            // Network logging follows the module's own log switch.
            ATSDK.setNetworkLogDebug(AdLog.isShowLog())
            // The application context is used so the SDK does not hold the caller's context.
            ATSDK.init(context.applicationContext, appId, appKey)
            ATSDK.start()

            // Integration checks and test device logging run only in debug builds.
            if (debug) {
                ATSDK.integrationChecking(context)
                ATSDK.testModeDeviceInfo(context) {
                    AdLog.info("AnyThink", "[Init] TestDeviceInfo[$it]")
                }
            }

            ready.postValue(true)
        }
    }

    /**
     * 显示 AnyThink SDK 测试工具
     */
    fun launchTestTools(context: Context) {
        try {
            // Reflection keeps the debugger class optional; if the class or method is absent or
            // the call throws, the Exception is caught and logged.
            Class.forName("com.anythink.debug.api.ATDebuggerUITest")
                .getMethod("showDebuggerUI", Context::class.java)
                .invoke(null, context)
        } catch (throwable: Exception) {
            AdLog.error("AnyThink", "LaunchTestTools failed: ")
            AdLog.error("AnyThink", "Exception: $throwable")
        }
    }
}

/*
 * Entry activity for incoming deep links. It ignores the link if one was already handled in this
 * process. Otherwise it records the link's state through DeepLinkState, waits briefly and hands
 * off to the splash screen.
 */
package com.hd.wallpaper.backgrounds.deeplink

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.splash.SplashTransferActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ==================================================
 * DeepLink入口中转Activity
 * @Description
 * 解析Deeplink，跳转Splash
 * ==================================================
 */
class DeepLinkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
    }

    private fun initialize() {
        // The handled flag lives only in memory, so a second deep-link entry in the same process
        // just closes this activity; after a process restart the link is processed again.
        if (DeepLinkState.getDeepLinkHandled()) {
            LogUtils.d("DeepLink_Activity", "[DeepLink检测] 通过DeepLink重新进入App")
            finish()
            return
        }

        parseDeepLink()
        // lifecycleScope cancels the coroutine if the activity is destroyed during the 200 ms
        // delay, and then the splash screen is never started.
        lifecycleScope.launch {
            delay(200)
            startSplashTransfer()
        }
    }

    private fun parseDeepLink() {
        if (intent == null) {
            LogUtils.e("DeepLink_Activity", "[解析Deeplink] 解析失败，intent为空，标记为正常启动")
            return
        }

        val originalUri = intent.data
        LogUtils.d("DeepLink_Activity", "[解析Deeplink] 原始Uri: $originalUri")
        // A launch without a Uri still goes on to the splash screen, but the handled flag stays
        // false.
        if (originalUri == null) {
            LogUtils.e("DeepLink_Activity", "[解析Deeplink] 解析失败，源Uri为空")
            return
        }

        DeepLinkState.handleDeepLink(originalUri)
    }

    private fun startSplashTransfer() {
        startActivity(Intent(this, SplashTransferActivity::class.java))
        finish()
    }

    companion object
}

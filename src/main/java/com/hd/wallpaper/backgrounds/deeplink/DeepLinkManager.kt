/*
 * Facade over DeepLinkState and CampaignReporter that gates reporting on the in-memory deep-link
 * state and opens the return link.
 */
package com.hd.wallpaper.backgrounds.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.deeplink.util.DeepLinkConfig

/**
 * ==================================================
 * DeepLink总入口
 * ==================================================
 */
object DeepLinkManager {

    fun isKwaiUser(): Boolean {
        return DeepLinkState.getKwaiUser()
    }

    fun isDeepLinkHandled(): Boolean {
        return DeepLinkState.getDeepLinkHandled()
    }

    fun reportCampaign(context: Context, originalCampaign: String?) {
        // Campaign reporting only happens in a process that has already handled a deep link.
        if (isDeepLinkHandled()) {
            CampaignReporter.reportCampaign(context, originalCampaign)
        }
    }

    fun reportWakeUp() {
        if (isKwaiUser()) {
            CampaignReporter.reportWakeUp()
        }
    }

    /**
     * Opens the configured back URL with ACTION_VIEW. Any exception, such as no activity able to
     * handle the Uri, is caught and reported as false instead of being thrown.
     */
    fun returnToKwai(context: Context): Boolean {
        return try {
            LogUtils.i("DeepLink","[Backwards] 尝试返回")
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(DeepLinkConfig.getBackUrl())
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            LogUtils.e("DeepLink","[Backwards] 返回失败: ${e.message}")
            false
        }
    }
}

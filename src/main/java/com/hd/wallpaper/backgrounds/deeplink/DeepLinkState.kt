/*
 * Holds deep-link state in two layers. In-memory flags record whether this process handled a deep
 * link and whether it came from the 快手 button. A SharedPreferences flag keeps the 快手 marking
 * across restarts. handleDeepLink sets these flags and stores the back URL from the link's query.
 */
package com.hd.wallpaper.backgrounds.deeplink

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.TorveTecApplication
import com.hd.wallpaper.backgrounds.deeplink.util.DeepLinkConfig
import com.hd.wallpaper.backgrounds.deeplink.util.DeepLinkType

/**
 * ==================================================
 * DeepLink数据容器
 * @Description
 * 用来存储 DeepLink 状态
 * ==================================================
 */
object DeepLinkState {

    /**
     * Lazy, so the preferences file is opened on first use rather than when the object is loaded.
     */
    private val preferences: SharedPreferences by lazy {
        TorveTecApplication.getApplication().getSharedPreferences("DeepLink", Context.MODE_PRIVATE)
    }
    /**
     * Both flags start false in each new process and are set only by handleDeepLink.
     */
    private var deepLinkHandled = false
    private var kwaiUser = false

    fun getDeepLinkHandled(): Boolean {
        return deepLinkHandled
    }

    fun getKwaiUser(): Boolean {
        return kwaiUser
    }

    /** 判断 DeepLink 渠道是否为模块已知渠道 */
    fun hasDeepLinkType(): Boolean {
        // Reads the persisted flag rather than kwaiUser, so it stays true in later processes that
        // were not started by a deep link.
        return getDeepLinkType() != DeepLinkType.NONE
    }

    /**
     * 处理 DeepLink
     */
    fun handleDeepLink(originalUri: Uri) {
        // Set before parsing, so any Uri counts as handled even when it has no btn_name.
        deepLinkHandled = true

        // 解析Deeplink
        val btnName = originalUri.getQueryParameter("btn_name")
        LogUtils.d("DeepLinkHelper", "[检测DeepLink] 原始输入btnName: $btnName")

        // Only an exact btn_name match marks the user and updates the back URL; any other value
        // leaves both untouched.
        if (!btnName.isNullOrEmpty() && btnName == "快手") {
            LogUtils.e("DeepLinkHelper", "[解析Deeplink] 识别到快手")
            kwaiUser = true
            updateBackUrl(originalUri)
            saveKwaiUser()
        }
    }

    private fun updateBackUrl(uri: Uri) {
        val backUrl = uri.getQueryParameter("backurl")
        LogUtils.d("DeepLinkHelper", "[检测快手返回链接] 原始输入backUrl: $backUrl")
        // An empty or missing backurl keeps whatever back URL DeepLinkConfig already holds.
        if (!backUrl.isNullOrEmpty()) {
            LogUtils.d("DeepLinkHelper", "[检测快手返回链接] 检测到有效输入: $backUrl，更新快手返回链接")
            DeepLinkConfig.setBackUrl(backUrl)
        } else {
            LogUtils.d("DeepLinkHelper", "[检测快手返回链接] 输入为空，不处理")
        }
    }

    /** 获取已知渠道的 DeepLink 类型 */
    private fun getDeepLinkType(): DeepLinkType {
        return if (isKwaiStored()) DeepLinkType.Kwai else DeepLinkType.NONE
    }

    private fun isKwaiStored(): Boolean {
        return preferences.getBoolean("key_is_kwai_user", false)
    }

    private fun saveKwaiUser() {
        // apply() writes asynchronously; the persisted flag is never cleared here.
        preferences.edit().putBoolean("key_is_kwai_user", true).apply()
    }
}

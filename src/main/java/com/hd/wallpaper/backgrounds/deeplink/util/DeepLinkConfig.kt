package com.hd.wallpaper.backgrounds.deeplink.util

import android.content.Context
import com.torvetec.module.framework.base.BaseApplication

/**
 * The link that the "back" button of a deep-linked session opens, kept across restarts.
 */
object DeepLinkConfig {

    private val preferences by lazy {
        BaseApplication.getApplication().getSharedPreferences("DeepLink", Context.MODE_PRIVATE)
    }

    fun getBackUrl(): String = preferences.getString("key_back_url", "") ?: ""

    fun setBackUrl(backUrl: String) {
        preferences.edit().putString("key_back_url", backUrl).apply()
    }
}

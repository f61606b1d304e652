/*
 * Carries the WeChat payment fields: app id, nonce string, timestamp and signature, all kept as
 * strings.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.buyout

data class ProviderWechat(
        val app_id: String,
        val noncestr: String,
        val timestamp: String,
        val sign: String
)

/*
 * Payment channels, each carrying a buy-channel label and result code.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.statistic

enum class PayChannel(
    val buyChannel: String,
    val operationResult: String,
) {
    WECHAT_PAY("WECHAT", "1"),
    ALI_PAY("ALIPAY", "2");
}

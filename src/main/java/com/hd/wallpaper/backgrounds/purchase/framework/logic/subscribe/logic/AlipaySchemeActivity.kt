/*
 * Receives the Alipay callback intent, passes it to AlipaySchemeManager in onCreate, and closes
 * itself as soon as it starts.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.logic

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * 与支付宝交互的中间人
 */
class AlipaySchemeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        AlipaySchemeManager.handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Closes right after start, so no screen of its own stays visible.
        finish()
    }


}

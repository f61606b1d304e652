/*
 * Starts a purchase page for a scene and relays its end to an optional LauncherListener. launch
 * registers this launcher in LauncherRegistry before the page starts, so the page can look it up
 * by scene id. onPurchased and onCancel both end in the listener's onStop.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.hd.wallpaper.backgrounds.purchase.framework.LauncherRegistry
import com.hd.wallpaper.backgrounds.purchase.ui.style.PurchaseStyle1Activity
import com.hd.wallpaper.backgrounds.purchase.ui.style.PurchaseStyle2Activity

/**
 * Opens a purchase page for a scene and hears how it ends. The page reads the extras set here,
 * finds this launcher through LauncherRegistry by the scene id, and calls onPurchased or onCancel.
 */
open class Launcher(
    private val sceneId: String,
    private val account: String,
    private val styleId: String = "1",
    private val paymentType: String = "2",
    private val retainStyleId: String = "0",
    private val retainPaymentType: String = "2",
    private val listener: LauncherListener? = null,
) : BaseLauncher() {

    override fun provideTitle(): String = sceneId

    fun launch(context: Context) {
        // Registering before the start makes the launcher findable as soon as the page runs; a
        // second launch for the same scene replaces the earlier entry.
        LauncherRegistry.register(sceneId, this)
        // Only style id "2" selects the second page; any other value, the default included, opens
        // style 1.
        val page = if (styleId == "2") PurchaseStyle2Activity::class.java else PurchaseStyle1Activity::class.java
        val intent = Intent(context, page)
            .putExtra("k_account", account)
            .putExtra("k_scene_id", sceneId)
            .putExtra("k_style_id", styleId)
            .putExtra("k_payment_type", paymentType)
            .putExtra("k_retain_style_id", retainStyleId)
            .putExtra("k_retain_payment_type", retainPaymentType)
        // Starting an activity from a context that is not an activity needs a new task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        listener?.onStart()
        context.startActivity(intent)
    }

    open fun onPurchased() {
        listener?.onStop()
    }

    open fun onCancel() {
        listener?.onStop()
    }
}

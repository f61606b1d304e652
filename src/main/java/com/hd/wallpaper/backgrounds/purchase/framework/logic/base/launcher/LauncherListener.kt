/*
 * Receives start and stop notifications through two hooks.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher

interface LauncherListener {
    fun onStart()

    fun onStop()

}

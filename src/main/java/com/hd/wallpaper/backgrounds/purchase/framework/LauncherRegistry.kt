package com.hd.wallpaper.backgrounds.purchase.framework

import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher.Launcher

/**
 * The launchers of the purchase pages that are open, by scene id.
 */
object LauncherRegistry {

    private val launchers = mutableMapOf<String, Launcher>()

    fun register(sceneId: String, launcher: Launcher) {
        launchers[sceneId] = launcher
    }

    fun findLauncher(sceneId: String): Launcher? = launchers[sceneId]

    fun unregister(sceneId: String) {
        launchers.remove(sceneId)
    }
}

package com.hd.wallpaper.backgrounds.purchase.scene

/**
 * A log text for the scene a purchase page was opened from.
 */
fun getColdStartDescription(sceneId: String): String {
    return if (sceneId.isEmpty()) "未知场景" else "场景$sceneId"
}

package com.hd.wallpaper.backgrounds.purchase.statistic

/**
 * The scene id reported in statistics, or null when the page has none.
 */
fun statSceneID(sceneId: String): String? = sceneId.ifEmpty { null }

/**
 * Retain dialog styles are reported apart from page styles.
 */
fun statRetainStyleId(retainStyleId: String): String = "r$retainStyleId"

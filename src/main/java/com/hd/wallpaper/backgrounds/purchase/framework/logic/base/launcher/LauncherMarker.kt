package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher

/**
 * 对象启动器标记
 */
interface LauncherMarker

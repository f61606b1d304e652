/*
 * Abstract launcher base whose subclasses supply a title; titleLazy calls provideTitle only once,
 * on first access.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.launcher

abstract class BaseLauncher: LauncherMarker {

    companion object {
        private val ids = listOf<String>("1", "2")
        private val fallbackIds = listOf<String>("1")
    }

    private val titleLazy = lazy { provideTitle() }

    protected abstract fun provideTitle(): String

}

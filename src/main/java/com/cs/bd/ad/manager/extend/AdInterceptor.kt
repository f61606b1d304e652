package com.cs.bd.ad.manager.extend

/**
 * Asked before a module loads; false skips the load.
 */
fun interface AdInterceptor {
    fun isLoadAd(moduleId: Int): Boolean
}

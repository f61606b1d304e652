/*
 * Start, pause and resume hooks, reached only through AdEventListener's notify methods.
 */
package com.torvetec.module.ad.provider

interface AdLifecycleListener : AdEventListener {
    fun onAdStart(adUnitId: String) {}

    fun onAdPause(adUnitId: String) {}

    fun onAdResume(adUnitId: String) {}
}

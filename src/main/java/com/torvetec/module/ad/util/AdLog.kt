/*
 * Thin wrapper that forwards the log on/off switch and info and error messages to LogUtils, so
 * this package logs through one object.
 */
package com.torvetec.module.ad.util

import com.cs.bd.commerce.util.LogUtils

object AdLog {

    val instance: AdLog get() = this

    fun setShowLog(isShow: Boolean) {
        LogUtils.setShowLog(isShow)
    }

    fun isShowLog(): Boolean {
        return LogUtils.isShowLog()
    }

    fun info(tag: String, message: String) {
        LogUtils.i(tag, message)
    }

    fun error(tag: String, message: String) {
        LogUtils.e(tag, message)
    }
}

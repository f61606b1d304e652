/*
 * Collapses true, false and any error into one onResult call, where errors count as false.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback

interface FlagCallback : BooleanCallback {

    /**最终结果回调*/
    fun onResult(result: Boolean)

    override fun onTrue() = onResult(true)

    override fun onFalse() = onResult(false)

    override fun onError(code: Int, errorData: ErrorData) = onResult(false)
}

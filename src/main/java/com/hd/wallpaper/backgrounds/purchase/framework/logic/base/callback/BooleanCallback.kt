/*
 * Splits a successful Boolean result into two hooks: true goes to onTrue, false goes to onFalse.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback

interface BooleanCallback : Callback<Boolean> {
    /**分发结果*/
    override fun onSuccess(data: Boolean) {
        if (data) {
            onTrue()
        } else {
            onFalse()
        }
    }

    //在成功返回true下调用
    fun onTrue()

    //在成功返回false下调用
    fun onFalse()
}

package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback

/**
 * 回调函数
 */
interface Callback<in T> {
    //在成功返回码下调用
    fun onSuccess(data: T)

    // 在失败返回码下调用
    fun onError(code: Int, errorData: ErrorData)

    // 在失败返回码下调用
    fun onError(code: Int, message: String) = run { onError(code, ErrorData(code, message)) }
}

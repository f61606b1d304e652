/*
 * Unpacks a successful Pair into onFailureDetail, first as code and second as message; onComplete
 * defaults to doing nothing.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback

interface PairCallback : Callback<Pair<String, String>> {
    //在成功返回码下调用，拆分为两个值分发
    override fun onSuccess(data: Pair<String, String>) = onFailureDetail(data.first, data.second)

    // 接收 data 中的两个值
    fun onFailureDetail(code: String, message: String)

    fun onFailure(message: String)

    // 函数执行结束
    fun onComplete() = run { }
}

/*
 * Ad event callbacks with empty defaults, so implementers override only the events they need.
 */
package com.torvetec.module.ad.proxy.core

interface AdStateListener {

    /**
     * 加载成功回调
     */
    fun onAdLoaded(adUnitId: String) {}

    /**
     * 广告展示回调
     */
    fun onAdShown(adUnitId: String) {}

    /**
     * 流程结束回调
     */
    fun onFlowEnd() {}
}

/*
 * Callback contract for ad lifecycle events, from request through fill, show, click, revenue,
 * video end, reward and close; each receives the AdBean concerned, and only onAdRequest also gets
 * the LoadAdParameter used for the request.
 */
package com.cs.bd.ad.manager.extend

interface GlobalAdListener {

    /**
     * 广告请求
     */
    fun onAdRequest(adBean: AdBean, loadAdParameter: LoadAdParameter)

    /**
     * 广告收益回传
     */
    fun onAdRevenue(adBean: AdBean)

    /**
     * 广告成功填充
     */
    fun onAdFill(adBean: AdBean)

    /**
     * 广告点击
     */
    fun onAdClick(adBean: AdBean)

    /**
     * 广告显示
     */
    fun onAdShow(adBean: AdBean)

    /**
     * 广告点击关闭
     */
    fun onAdClose(adBean: AdBean)

    /**
     * 广告视频播放完毕
     */
    fun onAdVideoEnd(adBean: AdBean)

    /**
     * 激励广告获得奖励
     */
    fun onAdRewardVerify(adBean: AdBean)
}

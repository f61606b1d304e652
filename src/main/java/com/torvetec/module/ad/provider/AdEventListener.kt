package com.torvetec.module.ad.provider

import android.view.View
import com.cs.bd.ad.bean.AdModuleInfoBean

/**
 * Ad events of one unit. The names are labels: onAdRequested is the request, onAdClicked the fill,
 * onAdFailedWithReason the load failure, onAdLoaded the impression, onAdFailed the show failure,
 * onAdHidden the click, onAdViewAttached the dislike, onAdDestroyed the reward and onVideoCompleted
 * the close.
 */
interface AdEventListener {
    fun onAdRequested(adUnitId: String) {}

    fun onAdClicked(adUnitId: String) {}

    fun onAdFailedWithReason(adUnitId: String, code: Int, message: String) {}

    fun onAdLoaded(adUnitId: String, adObj: Any?, adBean: AdModuleInfoBean?) {}

    fun onAdFailed(code: Int, message: String) {}

    fun onAdHidden() {}

    fun onAdViewAttached(adView: View?) {}

    fun onAdDestroyed() {}

    fun onVideoCompleted() {}

    fun notifyAdStart(adUnitId: String) {
        if (this is AdLifecycleListener) onAdStart(adUnitId)
    }

    fun notifyAdPause(adUnitId: String) {
        if (this is AdLifecycleListener) onAdPause(adUnitId)
    }

    fun notifyAdResume(adUnitId: String) {
        if (this is AdLifecycleListener) onAdResume(adUnitId)
    }
}

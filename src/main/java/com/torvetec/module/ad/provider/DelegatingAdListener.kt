/*
 * A null delegate drops each event. A subclass override that does not call super stops the event
 * from reaching the delegate.
 */
package com.torvetec.module.ad.provider

import android.view.View
import com.cs.bd.ad.bean.AdModuleInfoBean

/**
 * Forwards every event to the delegate; subclasses override the events they handle first.
 */
open class DelegatingAdListener(private val delegate: AdEventListener?) : AdEventListener {
    override fun onAdRequested(adUnitId: String) {
        delegate?.onAdRequested(adUnitId)
    }

    override fun onAdClicked(adUnitId: String) {
        delegate?.onAdClicked(adUnitId)
    }

    override fun onAdFailedWithReason(adUnitId: String, code: Int, message: String) {
        delegate?.onAdFailedWithReason(adUnitId, code, message)
    }

    override fun onAdLoaded(adUnitId: String, adObj: Any?, adBean: AdModuleInfoBean?) {
        delegate?.onAdLoaded(adUnitId, adObj, adBean)
    }

    override fun onAdFailed(code: Int, message: String) {
        delegate?.onAdFailed(code, message)
    }

    override fun onAdHidden() {
        delegate?.onAdHidden()
    }

    override fun onAdViewAttached(adView: View?) {
        delegate?.onAdViewAttached(adView)
    }

    override fun onAdDestroyed() {
        delegate?.onAdDestroyed()
    }

    override fun onVideoCompleted() {
        delegate?.onVideoCompleted()
    }

    /**
     * Overriding the notify methods replaces AdEventListener's type check on this object. The
     * lifecycle hook reaches the delegate only if the delegate is an AdLifecycleListener. A
     * subclass that implements AdLifecycleListener gets its own onAdStart, onAdPause or onAdResume
     * only if it overrides these methods too.
     */
    override fun notifyAdStart(adUnitId: String) {
        delegate?.notifyAdStart(adUnitId)
    }

    override fun notifyAdPause(adUnitId: String) {
        delegate?.notifyAdPause(adUnitId)
    }

    override fun notifyAdResume(adUnitId: String) {
        delegate?.notifyAdResume(adUnitId)
    }
}

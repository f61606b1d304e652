/*
 * Each subclass wraps a fixed sequence of steps that runs against an AdCache for one ad unit id. A
 * step may update the cached flag for that id. It then notifies the listener registered for that
 * id, if there is one, and sends the same event to the shared AdEventDispatcher. apply runs the
 * stored lambda, and some actions chain into Remove, Clicked or Dismissed on the same cache.
 * Several actions end by removing the listener, so later events for that id reach only the
 * dispatcher.
 */
package com.torvetec.module.ad.provider

import com.cs.bd.ad.bean.AdModuleInfoBean

internal sealed class AdAction(private val adUnitId: String, private val action: (AdCache) -> Unit) {

    fun apply(adProvider: AdCache) {
        action(adProvider)
    }

    /**
     * Sets the cached flag to true before reporting a request, so isCached returns true for this
     * id afterwards.
     */
    class Shown(adUnitId: String) : AdAction(adUnitId, { adProvider ->
        adProvider.setCached(adUnitId, true)
        adProvider.getListener(adUnitId)?.onAdRequested(adUnitId)
        AdEventDispatcher.instance.onAdRequested(adUnitId)
    })

    /**
     * Clears the cached flag and reports a click, then chains on isCached: true runs Clicked
     * (start notice), false runs Dismissed (pause notice).
     */
    class Loaded(adUnitId: String, isCached: Boolean) : AdAction(adUnitId, { adProvider ->
        adProvider.setCached(adUnitId, false)
        adProvider.getListener(adUnitId)?.onAdClicked(adUnitId)
        AdEventDispatcher.instance.onAdClicked(adUnitId)
        if (isCached) {
            Clicked(adUnitId).apply(adProvider)
        } else {
            Dismissed(adUnitId).apply(adProvider)
        }
    })

    /**
     * The listener is removed last, so when removeAdCached is true the resume notice from Remove
     * still reaches it.
     */
    class LoadFailed(adUnitId: String, code: Int, msg: String, removeAdCached: Boolean) : AdAction(adUnitId, { adProvider ->
        adProvider.setCached(adUnitId, false)
        adProvider.getListener(adUnitId)?.onAdFailedWithReason(adUnitId, code, msg)
        AdEventDispatcher.instance.onAdFailedWithReason(adUnitId, code, msg)
        if (removeAdCached) {
            Remove(adUnitId).apply(adProvider)
        }
        adProvider.removeListener(adUnitId)
    })

    class ObjectLoaded(adUnitId: String, adObject: Any?, adInfoBean: AdModuleInfoBean?) : AdAction(adUnitId, { adProvider ->
        adProvider.getListener(adUnitId)?.onAdLoaded(adUnitId, adObject, adInfoBean)
        AdEventDispatcher.instance.onAdLoaded(adUnitId, adObject, adInfoBean)
    })

    /**
     * Works like LoadFailed but leaves the cached flag untouched and reports only the code and
     * message.
     */
    class Failure(adUnitId: String, code: Int, msg: String, removeAdCached: Boolean) : AdAction(adUnitId, { adProvider ->
        adProvider.getListener(adUnitId)?.onAdFailed(code, msg)
        AdEventDispatcher.instance.onAdFailed(code, msg)
        if (removeAdCached) {
            Remove(adUnitId).apply(adProvider)
        }
        adProvider.removeListener(adUnitId)
    })

    class Destroy(adUnitId: String) : AdAction(adUnitId, { adProvider ->
        adProvider.getListener(adUnitId)?.onAdHidden()
        AdEventDispatcher.instance.onAdHidden()
    })

    class Pause(adUnitId: String) : AdAction(adUnitId, { adProvider ->
        adProvider.getListener(adUnitId)?.onAdDestroyed()
        AdEventDispatcher.instance.onAdDestroyed()
    })

    /**
     * Always runs Remove before dropping the listener, so the listener gets the completed notice
     * and then the resume notice.
     */
    class Refresh(adUnitId: String) : AdAction(adUnitId, { adProvider ->
        adProvider.getListener(adUnitId)?.onVideoCompleted()
        AdEventDispatcher.instance.onVideoCompleted()
        Remove(adUnitId).apply(adProvider)
        adProvider.removeListener(adUnitId)
    })

    class Clicked(adUnitId: String) : AdAction(adUnitId, { adProvider ->
        adProvider.getListener(adUnitId)?.notifyAdStart(adUnitId)
        AdEventDispatcher.instance.onAdStart(adUnitId)
    })

    /**
     * Drops the stored ad info before notifying, so any listener reading getAdInfo during
     * notifyAdResume gets null.
     */
    class Remove(adUnitId: String) : AdAction(adUnitId, { adProvider ->
        adProvider.removeAdInfo(adUnitId)
        adProvider.getListener(adUnitId)?.notifyAdResume(adUnitId)
        AdEventDispatcher.instance.onAdResume(adUnitId)
    })

    class Dismissed(adUnitId: String) : AdAction(adUnitId, { adProvider ->
        adProvider.getListener(adUnitId)?.notifyAdPause(adUnitId)
        AdEventDispatcher.instance.onAdPause(adUnitId)
    })

}

/*
 * Fans out ad events from one shared object to registered listeners, calling each listener in
 * registration order through dispatch. Start, pause and resume reach only listeners that also
 * implement AdLifecycleListener.
 */
package com.torvetec.module.ad.provider

import android.view.View
import com.cs.bd.ad.bean.AdModuleInfoBean

/**
 * 将广告事件依次分发给所有已注册的 AdEventListener。
 */
object AdEventDispatcher : AdLifecycleListener {
   val instance: AdEventDispatcher get() = this
   /**
    * Registration order here is the order in which every event is delivered.
    */
   private val listeners = ArrayList<AdEventListener>()

   fun addListener(listener: AdEventListener) {
      // contains compares with equals, so registering the same listener twice keeps one entry and
      // it still gets each event only once.
      if (!listeners.contains(listener)) {
         listeners.add(listener)
      }
   }

   override fun onAdRequested(adUnitId: String) {
      dispatch { it.onAdRequested(adUnitId) }
   }
   override fun onAdClicked(adUnitId: String) {
      dispatch { it.onAdClicked(adUnitId) }
   }
   override fun onAdFailedWithReason(adUnitId: String, code: Int, message: String) {
      dispatch { it.onAdFailedWithReason(adUnitId, code, message) }
   }
   override fun onAdLoaded(adUnitId: String, adObj: Any?, adBean: AdModuleInfoBean?) {
      dispatch { it.onAdLoaded(adUnitId, adObj, adBean) }
   }
   override fun onAdFailed(code: Int, message: String) {
      dispatch { it.onAdFailed(code, message) }
   }
   override fun onAdHidden() {
      dispatch { it.onAdHidden() }
   }
   override fun onAdViewAttached(adView: View?) {
      dispatch { it.onAdViewAttached(adView) }
   }
   override fun onAdDestroyed() {
      dispatch { it.onAdDestroyed() }
   }
   override fun onVideoCompleted() {
      dispatch { it.onVideoCompleted() }
   }

   // 以下事件只转发给同时实现了 AdLifecycleListener 的监听器
   override fun onAdStart(adUnitId: String) {
      dispatch {
         // The check is needed because dispatch passes plain AdEventListener values; listeners
         // without the lifecycle interface are skipped silently.
         if (it is AdLifecycleListener) {
            it.onAdStart(adUnitId)
         }
      }
   }
   override fun onAdPause(adUnitId: String) {
      dispatch {
         if (it is AdLifecycleListener) {
            it.onAdPause(adUnitId)
         }
      }
   }
   override fun onAdResume(adUnitId: String) {
      dispatch {
         if (it is AdLifecycleListener) {
            it.onAdResume(adUnitId)
         }
      }
   }

   /**
    * Nothing catches exceptions here, so a listener that throws stops delivery to the listeners
    * after it.
    */
   private fun dispatch(action: (AdEventListener) -> Unit) {
      if (listeners.isEmpty()) return
      listeners.forEach { action(it) }
   }
}

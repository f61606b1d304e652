/*
 * Tracks one load of an ad module: observers watch isLoading, assigning adData stamps the fill
 * time that isOutDate counts an hour from, and the interaction listener gets show, click, close,
 * video and reward events carrying this bean.
 */
package com.cs.bd.ad.manager.extend

import androidx.lifecycle.MutableLiveData
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean

/**
 * One load of an ad module and, once filled, its ad.
 */
class AdBean(val moduleId: Int) {
    val isLoading = MutableLiveData(false)

    private var fillTime = 0L

    var adData: AdData? = null
        set(value) {
            field = value
            // Stamped on every assignment, null included, so assigning the ad again restarts its
            // hour.
            fillTime = System.currentTimeMillis()
        }

    var isShown = false

    /**
     * A filled ad expires an hour after it was filled.
     */
    val isOutDate: Boolean
        get() = adData != null && System.currentTimeMillis() - fillTime > OUT_DATE_MILLIS

    var moduleDataItemBean: BaseModuleDataItemBean? = null
        private set

    var interactionListener: AdInteractionListener? = null

    fun setModuleDataItemBean(bean: BaseModuleDataItemBean) {
        moduleDataItemBean = bean
    }

    interface AdInteractionListener {
        fun onAdShowed(adBean: AdBean) {}

        fun onAdClicked(adBean: AdBean) {}

        fun onAdClosed(adBean: AdBean) {}

        fun onVideoPlayStarted(adBean: AdBean) {}

        fun onVideoPlayFinished(adBean: AdBean) {}

        fun onRewardVerify(adBean: AdBean, rewardVerify: Boolean) {}
    }

    companion object {
        private const val OUT_DATE_MILLIS = 60 * 60 * 1000L
    }
}

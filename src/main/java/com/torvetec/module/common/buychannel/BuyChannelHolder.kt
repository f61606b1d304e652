/*
 * Shares one process-wide Boolean MutableLiveData, exposed to Java callers through a static
 * accessor.
 */
package com.torvetec.module.common.buychannel

import androidx.lifecycle.MutableLiveData

object BuyChannelHolder {
    @JvmStatic
    val liveData = MutableLiveData<Boolean>()
}

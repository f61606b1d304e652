/*
 * Holds the ad module's process-wide state: the application, the home activity classes, a one-shot
 * init flag and LiveData holders for purchase info and config. AdEntry fills these in.
 */
package com.torvetec.module.ad

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torvetec.module.ad.params.AdParamsConstants
import com.torvetec.module.ad.params.AdParamsFlag
import java.util.concurrent.atomic.AtomicBoolean

object AdContext {
    private val homeActivityClasses = mutableListOf<Class<*>>()
    private val initFlag = AtomicBoolean(false)

    val buyInfoLiveData = MutableLiveData<AdParamsConstants>()
    val configLiveData = MutableLiveData<AdParamsFlag>()

    fun getHomeActivityClasses(): MutableList<Class<*>> = homeActivityClasses
    fun getInitFlag(): AtomicBoolean = initFlag

    /**
     * Set by AdEntry.init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var application: Application
}

package com.cs.bd.ad.manager.extend

import android.content.Context
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.cs.bd.ad.manager.AdSdkManager
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper
import com.cs.bd.commerce.util.LogUtils

/**
 * A filled ad of one source, with its show style (1 banner, 2/7 interstitial, 3 native, 4 reward,
 * 8 splash) and the listener its events go to.
 */
abstract class AdData(
    val adObj: Any,
    val advDataSource: Int,
    val adStyle: Int,
    val baseModuleDataItemBean: BaseModuleDataItemBean,
    val sdkAdSourceAdWrapper: SdkAdSourceAdWrapper,
    val adListener: AdSdkManager.ILoadAdvertDataListener,
) {
    abstract val revenue: Double

    abstract val ecpm: Double

    abstract val networkPlacement: String?

    fun uploadShow(context: Context) {
        LogUtils.i(TAG, "show module=${baseModuleDataItemBean.virtualModuleId} source=$advDataSource style=$adStyle")
    }

    fun uploadClick(context: Context) {
        LogUtils.i(TAG, "click module=${baseModuleDataItemBean.virtualModuleId} source=$advDataSource style=$adStyle")
    }

    companion object {
        private const val TAG = "AdData"
    }
}

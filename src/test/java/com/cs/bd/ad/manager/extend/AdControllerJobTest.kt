/*
 * Robolectric tests of AdController. One test loads four configured module ids and shows the first
 * as an interstitial whose dialog close is reported. The other checks that a request refused by
 * its interceptor still gets its callback.
 */
package com.cs.bd.ad.manager.extend

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.cs.bd.ad.params.AdSdkParamsBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdControllerJobTest {
    /**
     * Registers a module config whose virtual id equals its module id and whose placement id comes
     * from it, so 3001 gives "placement_3001".
     */
    private fun serve(moduleId: Int, advDataSource: Int, onlineAdvType: Int) {
        AdSdkApi.setModuleConfig(BaseModuleDataItemBean().apply {
            this.moduleId = moduleId
            virtualModuleId = moduleId
            this.advDataSource = advDataSource
            this.onlineAdvType = onlineAdvType
            adId = "placement_$moduleId"
        })
    }

    @Test
    fun thirdPartySourcesLoadAndAnAppLovinInterstitialShows() {
        // The maker adds nothing to the builder before building it.
        AdController.instance.init(object : AdController.AdParamsBuilderMaker {
            override fun make(moduleId: Int, parameter: LoadAdParameter, builder: AdSdkParamsBuilder.Builder) =
                builder.build()
        })
        serve(3001, 20, 2)  // AppLovin interstitial
        serve(3002, 49, 1)  // Helium banner
        serve(3003, 71, 1)  // TradPlus banner
        serve(3004, 74, 1)  // HMS banner
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = mutableMapOf<Int, Boolean>()
        for (moduleId in 3001..3004) {
            // Each callback records its module id and success flag, and the map must hold all four
            // ids as true once the looper has run.
            AdController.instance.with(activity).requestAd(object : LoadAdParameter(activity, moduleId) {}) { id, ok ->
                results[id] = ok
            }
        }
        // Idling the main looper runs the posted load work and delivers the callbacks before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf(3001 to true, 3002 to true, 3003 to true, 3004 to true), results)

        val adBean = AdController.instance.getPendingAdBean(3001)!!
        val events = mutableListOf<String>()
        adBean.interactionListener = object : AdBean.AdInteractionListener {
            override fun onAdShowed(adBean: AdBean) {
                events += "shown"
            }

            override fun onAdClosed(adBean: AdBean) {
                events += "closed"
            }
        }
        // Showing the pending bean for 3001 must call onAdShowed, and dismissing the latest dialog
        // must then call onAdClosed, in that order.
        AdShowUtil.showAd(AdShowParameter(activity, adBean.adData!!))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(adBean.isShown)
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("shown", "closed"), events)
    }

    @Test
    fun aRefusedLoadStillAnswersTheRequest() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val param = object : LoadAdParameter(activity, 3005) {}
        // An interceptor that returns false refuses the load, yet after idling the callback must
        // still run exactly once with false.
        param.adInterceptor = AdInterceptor { false }
        val results = mutableListOf<Boolean>()
        AdController.instance.with(activity).requestAd(param) { _, ok -> results += ok }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false), results)
    }
}

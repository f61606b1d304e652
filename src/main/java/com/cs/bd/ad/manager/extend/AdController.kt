/*
 * Loads, caches and hands out ads per module and sub-slot, keyed by moduleId and adLoadSubId. A
 * caller either uses loadAd directly or goes through AdLoader.requestAd, which watches a per-key
 * LiveData for a success or failure event. Each load creates an AdBean, stores it in adBeanMap,
 * marks it loading and passes an ILoadAdvertDataListener to AdSdkApi.loadAdBean. That listener
 * fills in the bean's ad data, clears its loading flag and posts events back through the same
 * LiveData. Consumers then take the bean with getPendingAdBean, which removes it so it is used
 * once. init must run before any load so that builderMaker is set.
 */
package com.cs.bd.ad.manager.extend

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.applovin.mediation.MaxAd
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.cs.bd.ad.manager.AdSdkManager
import com.cs.bd.ad.params.AdSdkParamsBuilder
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper
import com.cs.bd.commerce.util.LogUtils
import com.google.android.gms.ads.AdValue

/**
 * 按 moduleId 和 adLoadSubId 管理广告的加载与缓存
 */
class AdController {
    /**
     * The process-wide instance is reached through instance, which reads Holder's companion.
     */
    companion object {
        const val TAG = "AdController"

        @JvmStatic
        val instance: AdController
            get() = Holder.instance
    }

    /**
     * Holder's companion is initialized only on first access, so the single AdController is built
     * lazily, under the JVM's class-initialization guarantee.
     */
    class Holder {
        companion object {
            val instance = AdController()
        }
    }

    /**
     * Both bean maps are keyed by getKey; adBeanMap holds the bean of the current or finished load
     * for each key until it is consumed or removed.
     */
    private val adBeanMap = HashMap<String, AdBean>()
    private val dilutionAdBeanMap = HashMap<String, AdBean>()
    /**
     * Event stream per key; entries are created on demand and never removed, so the same LiveData
     * is reused across loads of a key.
     */
    private val mAdLoadLiveDataMap = HashMap<String, MutableLiveData<Event<AdLoadEvent>>>()
    /**
     * Set only by init and used by loadSimpleAd to turn the base builder into the final request
     * parameters.
     */
    private var builderMaker: AdParamsBuilderMaker? = null

    var userFrom: String? = null
    var buyChannel: String? = null
    private var globalAdListener: GlobalAdListener? = null

    /**
     * Must be called before loadAd; the listener is optional and receives request, fill, show,
     * click, close, video and revenue callbacks for every bean.
     */
    fun init(maker: AdParamsBuilderMaker, globalAdListener: GlobalAdListener? = null) {
        builderMaker = maker
        this.globalAdListener = globalAdListener
    }

    /**
     * Example: moduleId 101 and adLoadSubId 2 give the key "101_2".
     */
    private fun getKey(moduleId: Int, adLoadSubId: Int): String {
        return "$moduleId" + "_" + "$adLoadSubId"
    }

    /**
     * 广告加载入口
     *
     * @param param 加载广告参数
     * @return 是否成功调用请求方法
     */
    fun loadAd(param: LoadAdParameter): Boolean {
        val moduleId = param.moduleId

        // An existing bean for this key decides whether a new request is skipped.
        val adBean = getAdBean(moduleId, param.adLoadSubId, adBeanMap)
        if (adBean != null) {
            //如果当前模块正在加载
            if (adBean.isLoading.value!!) {
                // A request is already in flight, so no second one is started.
                return false
            } else if (adBean.adData != null && !adBean.isShown && !adBean.isOutDate) {
                //请求完成，结果没有用掉，不继续请求
                getAdLoadLiveData(adBean.moduleId, param.adLoadSubId)
                    .value = Event(AdLoadEvent.OnAdLoadSuccess(adBean.moduleId))
                // An unused, unexpired, unshown result is still cached; the success event is
                // replayed to observers instead of loading again.
                return false
            }
        }


        // An interceptor can veto the load for this module before any request is made.
        param.adInterceptor?.let {
            if (!it.isLoadAd(moduleId)) {
                return false
            }
        }

        return doLoadAd(moduleId, param.adLoadSubId, param)
    }

    /**
     * Synchronized so two callers cannot create two LiveData objects for the same key.
     */
    @Synchronized
    fun getAdLoadLiveData(moduleId: Int, adLoadSubId: Int = 0): MutableLiveData<Event<AdLoadEvent>> {
        var data = mAdLoadLiveDataMap[getKey(moduleId, adLoadSubId)]
        if (data == null) {
            data = MutableLiveData()
            mAdLoadLiveDataMap[getKey(moduleId, adLoadSubId)] = data
        }
        return data
    }

    private fun doLoadAd(
        moduleId: Int,
        adLoadSubId: Int,
        parameter: LoadAdParameter
    ): Boolean {
        // A fresh bean replaces any previous one for the key, so an older listener no longer
        // matches the map entry.
        val adBean = AdBean(moduleId)
        adBeanMap[getKey(moduleId, adLoadSubId)] = adBean
        // Set before the request so a concurrent loadAd or isAdLoading sees the key as loading.
        adBean.isLoading.value = true

        return loadSimpleAd(
            moduleId,
            parameter,
            getLoadAdvertDataListener(moduleId, adBean, parameter),
            adBean
        ) {
        }.also {
            if (it) LogUtils.d(TAG, "loadAD moduleId = $moduleId")
            else {
                // The request was not issued, so the loading flag and map entry are rolled back to
                // leave the key free for another attempt.
                adBean.isLoading.value = false
                adBeanMap.remove(getKey(moduleId, adLoadSubId))
            }
        }

    }


    private fun loadSimpleAd(
        moduleId: Int,
        parameter: LoadAdParameter,
        listener: AdSdkManager.ILoadAdvertDataListener, adBean: AdBean,
        builderConfigurator: (AdSdkParamsBuilder.Builder) -> Unit
    ): Boolean {
        // With assertions enabled, a missing init fails here with IllegalStateException instead of
        // at the builderMaker dereference below.
        val hasBuilderMaker = (builderMaker != null)

        // 仅在开启断言时检查
        if (AdController::class.java.desiredAssertionStatus() && !hasBuilderMaker) {
            throw IllegalStateException("加载广告之前请调用init方法初始化")
        }

        // If contextRef is null or yields null, nothing is requested and false is returned, which
        // makes doLoadAd undo its setup.
        val context = parameter.contextRef?.get() ?: return false

        val builder: AdSdkParamsBuilder.Builder =
            AdSdkParamsBuilder.Builder(context, moduleId, null, listener)
        builder.adControlInterceptor { true }

        // The maker receives the module, the caller's parameters and the prepared builder, and
        // returns the parameters actually used for the load.
        AdSdkApi.loadAdBean(builderMaker!!.make(moduleId, parameter, builder))
        return true
    }

    private fun getLoadAdvertDataListener(
        moduleId: Int, adBean: AdBean,
        parameter: LoadAdParameter
    ): AdSdkManager.ILoadAdvertDataListener {
        return object : AdSdkManager.ILoadAdvertDataListener {
            /**
             * Holds a revenue value that arrives before the ad data exists; it is moved into
             * AdmobAdData when that object is created.
             */
            private var adValue: Any? = null
            /**
             * These two flags let onAdRevenue fire once both show and revenue have been seen,
             * whichever comes second.
             */
            private var isAdShown = false
            private var isRevenueFetched = false

            override fun onRequest(moduleDataItem: BaseModuleDataItemBean) {
                LogUtils.d(TAG, "onRequest moduleId = $moduleId")
                adBean.setModuleDataItemBean(moduleDataItem)
                globalAdListener?.onAdRequest(adBean, parameter)
            }

            override fun onAdInfoFinish(flag: Boolean, bean: AdModuleInfoBean?) {
                LogUtils.d(TAG, "onAdInfoFinish moduleId = $moduleId")
                // A finished request without module info is treated as a failure with status -1.
                if (bean == null) {
                    onAdFail(-1)
                    return
                }

                val sdkAdSourceAdInfoBean = bean.sdkAdSourceAdInfoBean

                val adViewList = sdkAdSourceAdInfoBean.adViewList
                // With more than one wrapper the ad is a list of their ad objects, otherwise the
                // single object of the first wrapper.
                val ad: Any =
                    if (adViewList.size > 1) adViewList.mapTo(ArrayList<Any>(adViewList.size)) { it.adObject } else adViewList[0].adObject

                val onlineAdvType = bean.moduleDataItemBean?.onlineAdvType ?: -1
                LogUtils.d(TAG, "onAdInfoFinish onlineAdvType = $onlineAdvType")

                // Online type 3 and 10 both map to style 3; any type not listed, including the -1
                // fallback, throws IllegalStateException through error.
                val adStyle = when (onlineAdvType) {
                    1 -> 1
                    2 -> 2
                    3,
                    10 -> 3

                    4 -> 4

                    6 -> 6

                    7 -> 7

                    8 -> 8

                    else -> error("unknown adStyle")
                }

                onAdLoadSuccess(bean, ad, adStyle, adViewList)

            }

            private fun onAdLoadSuccess(
                bean: AdModuleInfoBean,
                ad: Any, adStyle: Int,
                adViewList: List<SdkAdSourceAdWrapper>
            ) {
                LogUtils.d(TAG, "onAdLoadSuccess moduleId = $moduleId")

                when (bean.moduleDataItemBean.advDataSource) {

                    8 -> {
                        // Source 8 uses only the first object when a list was built.
                        val admobNative: Any = if (ad is ArrayList<*>) ad[0]!! else ad

                        val adv = AdmobAdData(
                            admobNative, bean.moduleDataItemBean.advDataSource, adStyle,
                            bean.sdkAdControlInfo, adViewList[0],
                            this
                        )
                        // Revenue delivered earlier by onAdRevenueFetched is attached now and
                        // cleared so it is not applied twice.
                        if (adValue is AdValue) {
                            adv.adValue = adValue as AdValue
                            adValue = null
                        }

                        adBean.adData = adv
                    }
                    20 -> {
                        var applovinAds: MaxAd? = null
                        var nativeAd: Any? = ad
                        // For source 20 a list carries the native ad at index 0 and a MaxAd at
                        // index 1.
                        if (ad is ArrayList<*>) {
                            nativeAd = ad[0]
                            applovinAds = ad[1] as MaxAd?
                        }
                        val adv = AppLovinAdData(
                            nativeAd!!, applovinAds,
                            bean.moduleDataItemBean.advDataSource,
                            adStyle, bean.sdkAdControlInfo, adViewList[0], this
                        )
                        adBean.adData = adv
                    }

                }

                // The loading flag is cleared before the success event, so an observer reacting to
                // the event already sees the bean as not loading.
                adBean.isLoading.notify(false)

                getAdLoadLiveData(adBean.moduleId, parameter.adLoadSubId)
                    .notify(Event(AdLoadEvent.OnAdLoadSuccess(adBean.moduleId)))

                globalAdListener?.onAdFill(adBean)
            }

            override fun onAdFail(statusCode: Int) {
                LogUtils.d(TAG, "onAdFail moduleId = $moduleId ,statusCode = $statusCode")
                // The cleanup runs through post rather than directly in this callback.
                post {
                    adBean.isLoading.value = false
                    val key = getKey(moduleId, parameter.adLoadSubId)
                    val current = adBeanMap[key]
                    // Only the bean that started this load may clear the key; if cancelLoad and a
                    // new loadAd replaced it, this stale failure neither removes the newer bean
                    // nor reports a failure.
                    if (current == null || current === adBean) {
                        adBeanMap.remove(key)
                        getAdLoadLiveData(moduleId, parameter.adLoadSubId)
                            .value = Event(AdLoadEvent.OnAdLoadFail(moduleId, statusCode))
                    }
                }
            }

            override fun onAdShowed(adObject: Any?) {
                LogUtils.d(TAG, "onAdShowed moduleId = $moduleId")
                adBean.adData?.uploadShow(AdSdkApi.getContext())

                // Marking the bean shown makes loadAd, hasPendingAdBean and getPendingAdBean treat
                // its data as used.
                adBean.isShown = true

                adBean.interactionListener?.onAdShowed(adBean)
                globalAdListener?.onAdShow(adBean)

                // If revenue already arrived, the revenue callback fires here; otherwise
                // onAdRevenueFetched will fire it later.
                isAdShown = true
                if (isRevenueFetched){
                    globalAdListener?.onAdRevenue(adBean)
                }
            }

            override fun onAdClicked(adObject: Any?) {
                LogUtils.d(TAG, "onAdClicked moduleId = $moduleId")
                adBean.adData?.uploadClick(AdSdkApi.getContext())
                adBean.interactionListener?.onAdClicked(adBean)

                globalAdListener?.onAdClick(adBean)
            }

            override fun onAdClosed(adObject: Any?) {
                LogUtils.d(TAG, "onAdClosed moduleId = $moduleId")
                adBean.interactionListener?.onAdClosed(adBean)

                globalAdListener?.onAdClose(adBean)
            }

            /**
             * 激励视频播放完成
             */
            override fun onVideoPlayFinish(obj: Any?) {
                LogUtils.d(TAG, "onVideoPlayFinish moduleId = $moduleId")
                adBean.interactionListener?.onVideoPlayFinished(adBean)

                globalAdListener?.onAdVideoEnd(adBean)
            }

            /**
             * 激励视频获得奖励
             */
            override fun onRewardGained(obj: Any?) {
                adBean.interactionListener?.onRewardVerify(adBean, true)

                globalAdListener?.onAdRewardVerify(adBean)
            }

            /**
             * 激励视频开始播放
             */
            override fun onVideoPlayStart(obj: Any?) {
                LogUtils.d(TAG, "onVideoPlayStart moduleId = $moduleId")
                adBean.interactionListener?.onVideoPlayStarted(adBean)

            }

            override fun onAdImageFinish(bean: AdModuleInfoBean?) {
            }

            override fun onAdRevenueFetched(obj: Any?) {
                // Example: revenue arriving before onAdInfoFinish finds no AdmobAdData yet, so it
                // is kept in adValue and copied when the data object is built.
                if (obj is AdValue){
                    if(adBean.adData is AdmobAdData){
                        adBean.adData?.let {data->
                            (data as? AdmobAdData)?.adValue= obj
                        }
                    }else{
                        adValue = obj
                    }
                }
                isRevenueFetched= true
                if (isAdShown){
                    //获取广告收益，有可能排在展示回调的后面
                    globalAdListener?.onAdRevenue(adBean)
                }
            }
        }
    }

    /**
     * Drops the cached bean for the key from the chosen map without touching its LiveData.
     */
    fun removeAdBean(moduleId: Int, adLoadSubId: Int = 0, dilution:Boolean = false) {
        (if(dilution) dilutionAdBeanMap else adBeanMap).remove(getKey(moduleId, adLoadSubId))
    }

    /**
     * Consumes the bean: a usable one is removed and returned, an expired or shown one is removed
     * and null is returned, and a bean still without data or still loading stays in the map.
     */
    fun getPendingAdBean(moduleId: Int, adLoadSubId: Int = 0, dilution:Boolean = false): AdBean? {
        val map = (if(dilution) dilutionAdBeanMap else adBeanMap)
        val adBean = getAdBean(
            moduleId, adLoadSubId, map
        )
        if (adBean != null) {
            if (adBean.adData == null) {
                //还没拿到广告数据
                return null
            } else if (adBean.isLoading.value!!) {
                //正在拿广告数据
                return null
            } else if (!adBean.isOutDate && !adBean.isShown) {
                // Removing before returning ensures the same ad is handed out only once.
                map.remove(getKey(moduleId, adLoadSubId))
                return adBean
            } else{
                //广告数据已失效或者已被使用
                map.remove(getKey(moduleId, adLoadSubId))
                return null
            }
        }
        return null
    }

    /**
     * Same usability test as getPendingAdBean, but it never changes the map.
     */
    fun hasPendingAdBean(moduleId: Int, adLoadSubId: Int = 0, dilution:Boolean = false): Boolean {
        val adBean = getAdBean(
            moduleId, adLoadSubId, (if(dilution) dilutionAdBeanMap else adBeanMap)
        )
        if (adBean != null) {
            if (adBean.adData == null) {
                //还没拿到广告数据
                return false
            } else if (!adBean.isLoading.value!! && !adBean.isOutDate && !adBean.isShown) {
                return true
            }
        }
        return false
    }

    private fun getAdBean(
        moduleId: Int, adLoadSubId: Int, map: HashMap<String, AdBean>
    ): AdBean? {
        return  map[getKey(
            moduleId,
            adLoadSubId
        )]
    }

    private fun getAdLoadingData(moduleId: Int, adLoadSubId: Int, dilution:Boolean = false): MutableLiveData<Boolean>? {
        return getAdBean(
            moduleId, adLoadSubId, (if(dilution) dilutionAdBeanMap else adBeanMap)
        )?.isLoading
    }

    /**
     * A key with no bean counts as not loading.
     */
    fun isAdLoading(moduleId: Int, adLoadSubId: Int = 0, dilution: Boolean = false): Boolean {
        return getAdLoadingData(moduleId, adLoadSubId, dilution)?.value ?: false
    }

    /**
     * Only clears the flag; the bean stays in the map, so the next loadAd starts a new request
     * that replaces it.
     */
    fun cancelLoad(moduleId: Int, adLoadSubId: Int = 0) {
        getAdBean(moduleId, adLoadSubId, adBeanMap)?.isLoading?.value = false
    }

    /**
     * Observers registered through the returned loader follow this owner's lifecycle.
     */
    fun with(lifecycleOwner: LifecycleOwner): AdLoader {
        return AdLoader(lifecycleOwner)
    }

    fun with(view: View): AdLoader {
        return AdLoader(view)
    }

    /**
     * Supplied by the app through init to complete the request parameters for each module.
     */
    interface AdParamsBuilderMaker {
        fun make(
            moduleId: Int,
            parameter: LoadAdParameter,
            builder: AdSdkParamsBuilder.Builder
        ): AdSdkParamsBuilder
    }

    /**
     * Inner class so requestAd can reach the controller's maps and load methods.
     */
    inner class AdLoader {
        private val lifecycleOwner: LifecycleOwner

        constructor(lifecycleOwner: LifecycleOwner) {
            this.lifecycleOwner = lifecycleOwner
        }

        /**
         * A plain View is adapted into a LifecycleOwner that follows its window attachment.
         */
        constructor(view: View) {
            this.lifecycleOwner = LifecycleOwnerWrapper(view)
        }

        fun requestAd(param: LoadAdParameter, callback: (moduleId: Int, suc:Boolean) -> Unit) {
            val adLoadLiveData = getAdLoadLiveData(param.moduleId, param.adLoadSubId)
            //清空当前事件
            adLoadLiveData.value = null
            // The event was cleared just above so that observing does not deliver a leftover
            // result from an earlier load; a usable cached ad is then reported at once.
            val hasPendingAdBean = hasPendingAdBean(param.moduleId, param.adLoadSubId)
            if (hasPendingAdBean) {
                callback.invoke(param.moduleId, true)
            } else {
                // The observer removes itself after the first success or failure, so the callback
                // runs at most once through this path.
                val observer = object : Observer<Event<AdLoadEvent>> {
                    override fun onChanged(event: Event<AdLoadEvent>?) {
                        val eventResponse = event?.getContentIfNotHandled()
                        eventResponse?.let {
                            when(it){
                                is AdLoadEvent.OnAdLoadSuccess -> {
                                    callback.invoke(param.moduleId, true)
                                    adLoadLiveData.removeObserver(this)
                                }
                                is AdLoadEvent.OnAdLoadFail -> {
                                    callback.invoke(param.moduleId, false)
                                    adLoadLiveData.removeObserver(this)
                                }
                            }
                        }
                    }
                }
                adLoadLiveData.observe(lifecycleOwner, observer)
                // If a load for this key is already running, only the observer is added and that
                // load's result is awaited.
                if (!isAdLoading(param.moduleId, param.adLoadSubId)) {
                    // loadAd returning false means no request was made, so the observer is removed
                    // and failure is reported directly.
                    if (!loadAd(param)) {
                        adLoadLiveData.removeObserver(observer)
                        callback.invoke(param.moduleId, false)
                    }
                }
            }
        }
    }

    /**
     * Tracks a View's attachment: it starts CREATED, is RESUMED while attached and DESTROYED on
     * detach, which makes LiveData deliver only while the view is attached and drop observers on
     * detach.
     */
    class LifecycleOwnerWrapper(private val view: View) : LifecycleOwner {
        private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

        init {
            lifecycleRegistry.currentState = Lifecycle.State.CREATED

            // A view that is already attached will not get an attach callback, so it is resumed
            // here.
            if (view.isAttachedToWindow) {
                lifecycleRegistry.currentState = Lifecycle.State.RESUMED
            }

            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    if (v == view) {
                        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    if (v == view) {
                        // Reaching DESTROYED makes LiveData remove the observers bound to this
                        // owner.
                        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
                    }
                }
            })
        }

        override fun getLifecycle(): Lifecycle {
            return lifecycleRegistry
        }
    }

}

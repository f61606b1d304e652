/*
 * Carries the settings of one ad load request. The constructor stores the module id and hands the
 * context to initContext, which subclasses may override to change how the context is kept.
 * Free-form extras sit in a map that is created on the first putExtra.
 */
package com.cs.bd.ad.manager.extend

import android.content.Context
import android.view.ViewGroup
import java.lang.ref.WeakReference

abstract class LoadAdParameter(context: Context, moduleId: Int) {
    var moduleId = 0

    var adLoadSubId = 0

    var feedViewWidth = 0

    /**
     * Held weakly, so this object does not keep the context alive; readers must handle a cleared
     * reference.
     */
    var contextRef: WeakReference<Context>? = null

    private var extra: HashMap<String, Any>? = null

    // 开屏容器，用于广告，广告挂接到容器上
    var splashContainer: ViewGroup? = null

    var adInterceptor: AdInterceptor? = null

    init {
        this.moduleId = moduleId
        initContext(context)
    }

    open fun initContext(context: Context) {
        contextRef = WeakReference<Context>(context)
    }

    fun putExtra(key: String, value: Any) {
        if (extra == null) {
            extra = HashMap<String, Any>()
        }

        extra!![key] = value
    }

    /**
     * Returns null both when no extra was ever put and when the key is absent.
     */
    fun optExtra(key: String): Any? {
        return extra?.get(key)
    }
}

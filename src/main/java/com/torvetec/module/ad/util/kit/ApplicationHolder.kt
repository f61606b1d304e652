/*
 * Exposes the process-wide Application and its Resources, both read from
 * BaseApplication.sApplication on every call.
 */
package com.torvetec.module.ad.util.kit

import android.app.Application
import android.content.res.Resources
import com.torvetec.module.framework.base.BaseApplication

fun getApplication(): Application = BaseApplication.sApplication

fun getAppResources(): Resources = BaseApplication.sApplication.resources

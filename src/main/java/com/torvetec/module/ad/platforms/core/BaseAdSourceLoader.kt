package com.torvetec.module.ad.platforms.core

import android.content.Context
import android.util.Size
import com.cs.bd.ad.params.OuterAdLoader

/**
 * The ad SDK's loader for one platform and one request: the request's context, slot and size.
 */
abstract class BaseAdSourceLoader(
    protected val context: Context,
    val slotId: Int,
    val size: Size?,
    private val platformName: String,
) : OuterAdLoader() {

    fun getPlatformName(): String = platformName
}

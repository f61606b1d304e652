package com.torvetec.module.ad.params

/**
 * Ad config pushed by the app: the channel flag and the channel name.
 */
class AdParamsFlag(val enabled: Boolean, val message: String?)

package com.cs.bd.ad.sdk

/**
 * Base of the per-source settings that an ad request carries.
 */
open class AbsAdConfig

package com.torvetec.module.ad

/**
 * A loaded ad object and the time it was loaded, for the cache's expiry check.
 */
class AdInfoWrap(val adObject: Any?, val timestamp: Long = System.currentTimeMillis())

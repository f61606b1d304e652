package com.cs.bd.ad.sdk

class TradPlusAdConfig : AbsAdConfig() {
    /**
     * How many native express ads one request collects.
     */
    var maxNativeExpressAdCount: Int = 1
}

// Stand-in for the TradPlus SDK entry class; present so that the project's SDK probe by class name finds TradPlus.
package com.tradplus.ads.open;

public final class TradPlusSdk {
    private TradPlusSdk() {
    }
}

// Stand-in for a TradPlus native ad; the project only hands it on.
package com.tradplus.ads.mgr.nativead;

public class TPCustomNativeAd {
}

// Stand-in for the TradPlus network ad object handed over on load; the project only hands it on.
package com.tradplus.ads.base.bean;

public class TPBaseAd {
}

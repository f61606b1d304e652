// Stand-in for the TradPlus info of a loaded or shown ad; the project only hands it on.
package com.tradplus.ads.base.bean;

public class TPAdInfo {
}

// Stand-in for the HMS ads SDK entry class; present so that the project's SDK probe by class name finds HMS ads.
package com.huawei.hms.ads;

public final class HwAds {
    private HwAds() {
    }
}

// Stand-in for the HMS banner size.
package com.huawei.hms.ads;

public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_SMART = new BannerAdSize();

    private BannerAdSize() {
    }
}

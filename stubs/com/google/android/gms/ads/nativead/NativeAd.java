// Stand-in for a Google Mobile Ads native ad.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public void destroy() {
    }
}

/*
 * Extends the base ad config with a banner size that defaults to the Helium standard size.
 */
package com.cs.bd.ad.sdk

import com.chartboost.heliumsdk.ad.HeliumBannerAd

class HeliumAdConfig : AbsAdConfig() {
    var bannerSize = HeliumBannerAd.Size.STANDARD
}

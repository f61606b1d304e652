// Stand-in for the TopOn info of a shown ad: the placeholder ad comes from no network; its ECPM (in
// yuan) is the one that the ad config item of its placement gives (in cents; 0 without one).
package com.anythink.core.api;

import com.cs.bd.ad.AdSdkApi;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getNetworkName() {
        return "";
    }

    public double getEcpm() {
        return Double.parseDouble(AdSdkApi.getEcpm(placementId)) / 100;
    }
}

// Stand-in for the TopOn info of a shown ad: the placeholder ad comes from no network and earns nothing (ECPM 0).
package com.anythink.core.api;

public class ATAdInfo {
    public String getNetworkName() {
        return "";
    }

    public double getEcpm() {
        return 0;
    }
}

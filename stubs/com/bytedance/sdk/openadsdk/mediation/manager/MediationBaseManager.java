// Stand-in for the GroMore mediation manager of an ad: the placeholder ad earns nothing, so its ECPM is 0.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo(null, null, "0");
    }

    public void destroy() {
    }
}

// Stand-in for the GroMore mediation manager of an ad: the ECPM of the shown ad is the one that the
// ad config item of its code id gives (0 without one).
package com.bytedance.sdk.openadsdk.mediation.manager;

import com.cs.bd.ad.AdSdkApi;

public class MediationBaseManager {
    private final String codeId;

    public MediationBaseManager() {
        this(null);
    }

    public MediationBaseManager(String codeId) {
        this.codeId = codeId;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo("pangle", null, AdSdkApi.getEcpm(codeId));
    }

    public void destroy() {
    }
}

// Stand-in for the CSJ native ad base type, through which the ECPM of a shown feed ad is read.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

public class TTNativeAd {
    private final MediationNativeManager mediationManager;

    TTNativeAd(String codeId) {
        mediationManager = new MediationNativeManager(codeId);
    }

    public MediationNativeManager getMediationManager() {
        return mediationManager;
    }
}

// Stand-in for the GroMore mediation manager of a feed ad: the placeholder is rendered by the SDK, i.e. an express ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationNativeManager extends MediationBaseManager {
    public MediationNativeManager(String codeId) {
        super(codeId);
    }

    public boolean isExpress() {
        return true;
    }
}

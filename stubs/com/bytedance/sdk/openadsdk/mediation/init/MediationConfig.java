// Stand-in for the GroMore mediation configuration; the stand-in SDK needs none of its values.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfig {
    public static class Builder {
        public Builder setOpenAdnTest(boolean openAdnTest) {
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig();
        }
    }
}

// Stand-in for the HMS ad request parameters; the stand-in SDK needs none.
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}

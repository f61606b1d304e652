// Stand-in for the maker's ad SDK result of an ad source: the loaded ad objects, each wrapped with its ad unit key.
package com.cs.bd.ad.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class SdkAdSourceAdInfoBean {
    private final List<SdkAdSourceAdWrapper> adViewList = new ArrayList<>();

    public void addAdViewList(String appKey, List<Object> adObjects) {
        if (adObjects == null) return;
        for (Object adObject : adObjects) {
            if (adObject != null) adViewList.add(new SdkAdSourceAdWrapper(appKey, adObject));
        }
    }

    public List<SdkAdSourceAdWrapper> getAdViewList() {
        return adViewList;
    }
}

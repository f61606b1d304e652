// Stand-in for the maker's ad SDK load result of an ad module: its config item, the item that served it and the loaded ads.
package com.cs.bd.ad.bean;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;

public class AdModuleInfoBean {
    private BaseModuleDataItemBean moduleDataItemBean;
    private BaseModuleDataItemBean sdkAdControlInfo;
    private SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;

    public BaseModuleDataItemBean getModuleDataItemBean() {
        return moduleDataItemBean;
    }

    public void setModuleDataItemBean(BaseModuleDataItemBean moduleDataItemBean) {
        this.moduleDataItemBean = moduleDataItemBean;
    }

    public BaseModuleDataItemBean getSdkAdControlInfo() {
        return sdkAdControlInfo;
    }

    public void setSdkAdControlInfo(BaseModuleDataItemBean sdkAdControlInfo) {
        this.sdkAdControlInfo = sdkAdControlInfo;
    }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return sdkAdSourceAdInfoBean;
    }

    public void setSdkAdSourceAdInfoBean(SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean) {
        this.sdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean;
    }
}

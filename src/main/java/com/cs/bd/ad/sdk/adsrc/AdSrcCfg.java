package com.cs.bd.ad.sdk.adsrc;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.utils.StringUtils;

/**
 * One load of a third-party source: the request's parameters and the config item that names the
 * placement.
 */
public class AdSrcCfg {
    private final AdSdkParamsBuilder mAdSdkParams;
    private final BaseModuleDataItemBean mDataItemBean;

    public AdSrcCfg(AdSdkParamsBuilder adSdkParams, BaseModuleDataItemBean dataItemBean) {
        mAdSdkParams = adSdkParams;
        mDataItemBean = dataItemBean;
    }

    public boolean isValid() {
        return !StringUtils.isEmpty(getPlacementId());
    }

    public String getPlacementId() {
        return mDataItemBean.getAdId();
    }

    /**
     * The config item carries no app id of the source; the source SDK is set up with it elsewhere.
     */
    public String getAppId() {
        return null;
    }

    public AdSdkParamsBuilder getAdSdkParams() {
        return mAdSdkParams;
    }

    public BaseModuleDataItemBean getDataItemBean() {
        return mDataItemBean;
    }
}

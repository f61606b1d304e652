/*
 * Reports a run's outcome: the config item requested, the filled module info, or an error code and
 * message.
 */
package com.cs.bd.ad.sdk.adsrc;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;

/**
 * Result of one AdControlProcessor run.
 */
public interface ICallback {
    void onRequest(BaseModuleDataItemBean dataItemBean);

    void onSuccess(AdModuleInfoBean adModuleInfoBean);

    void onFail(int errorCode, String message);
}

/*
 * Receives one AdLoader load's outcome: the request made, the loaded ad objects, or an error.
 */
package com.cs.bd.ad.sdk.adsrc;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;

import java.util.List;

public interface IAdLoadListener {
    void onRequest(BaseModuleDataItemBean dataItemBean);

    void onSuccess(List<Object> adObjects);

    void onFail(int errorCode, String message);
}

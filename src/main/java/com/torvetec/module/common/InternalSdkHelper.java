package com.torvetec.module.common;

import android.app.Application;

import com.torvetec.module.common.buychannel.BuyChannelProxy;
import com.torvetec.module.common.stats.ActivationUploader;
import com.torvetec.module.common.stats.NextDayRetain;

/**
 * Starts the SDK work that may only run after the user's consent: buy-channel tracking, the
 * activation upload of ad-channel users and the next-day retention report.
 */
public class InternalSdkHelper {

    private static final InternalSdkHelper instance = new InternalSdkHelper();

    private boolean initialized;

    public static InternalSdkHelper getInstance() {
        return instance;
    }

    public synchronized void init(boolean mainProcess, Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        BuyChannelProxy.setActivationListener(() -> {
            ActivationUploader.INSTANCE.upload(application, BuyChannelProxy.getBuyChannel(),
                    BuyChannelProxy.getCampaign());
        });
        BuyChannelProxy.init(application);
        if (mainProcess) {
            NextDayRetain.getInstance();
        }
    }
}

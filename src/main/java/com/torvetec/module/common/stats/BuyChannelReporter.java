package com.torvetec.module.common.stats;

import android.content.Context;

/**
 * Reports the user's buy channel and campaign once they are known.
 */
public class BuyChannelReporter {

    public static final BuyChannelReporter INSTANCE = new BuyChannelReporter();

    public void report(Context context, String buyChannel, String campaign) {
        EventReporter.reportStringsWithContext(context, "buy_channel", buyChannel, campaign, null, null);
    }
}

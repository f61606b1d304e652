// Stand-in for the AppLovin MAX revenue listener, called after each impression.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}

package com.cs.bd.ad.sdk.adsrc;

/**
 * Loads the ads of one third-party source for one config item.
 */
public interface AdLoader {
    void load(AdSrcCfg adSrcCfg, IAdLoadListener listener);
}

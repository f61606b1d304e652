// Stand-in for the maker's buy-channel SDK: the user's verification as the buy-channel SDK sees
// it; UserInfoAdapter fills it from the buy-tracker's UserInfo.
package com.cs.bd.buychannel.tracker.model;

public abstract class BuyUserInfo {
    public abstract boolean isVerified();

    public abstract int getCode();

    public abstract String getMessage();

    public abstract String getToken();
}

/*
 * Presents a vrf UserInfo as a BuyUserInfo by forwarding verification state, code, message, token
 * and toString to the wrapped object without changing any value.
 */
package com.cs.bd.buytracker.userinfo;

import com.cs.bd.buychannel.tracker.model.BuyUserInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

/**
 * Adapt {@link UserInfo} to {@link BuyUserInfo}.
 */
public class UserInfoAdapter extends BuyUserInfo {

    private final UserInfo userInfo;

    /**
     * userInfo must not be null, or every overridden method throws NullPointerException.
     */
    public UserInfoAdapter(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public boolean isVerified() {
        return userInfo.isVerified();
    }

    @Override
    public int getCode() {
        return userInfo.getCode();
    }

    @Override
    public String getMessage() {
        return userInfo.getMessage();
    }

    @Override
    public String getToken() {
        return userInfo.getToken();
    }

    @Override
    public String toString() {
        return userInfo.toString();
    }
}

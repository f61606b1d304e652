// Stand-in for the maker's buy-tracker SDK: the obfuscated form of LastUserInfoListener that
// BuyChannelProxy implements.
package com.cs.bd.buytracker;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

public interface e extends LastUserInfoListener {
    void a(UserInfo userInfo);

    void a(int status, String message);

    @Override
    default void onLastUserInfoFetched(UserInfo userInfo) {
        a(userInfo);
    }

    @Override
    default void onLastUserInfoFetchFailed(int status, String message) {
        a(status, message);
    }
}

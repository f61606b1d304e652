// Stand-in for the maker's buy-tracker SDK: callback of BuyTrackerSdk.fetchLastUserInfo.
package com.cs.bd.buytracker;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

public interface LastUserInfoListener {
    void onLastUserInfoFetched(UserInfo userInfo);

    void onLastUserInfoFetchFailed(int status, String message);
}

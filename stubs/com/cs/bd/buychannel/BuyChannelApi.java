// Stand-in for the maker's buy-channel SDK: the buy-channel facts derived from the buy-tracker
// stand-in's last fetched user info; null while none has been fetched.
package com.cs.bd.buychannel;

import android.content.Context;

import com.cs.bd.buychannel.a.a.a_2;
import com.cs.bd.buytracker.BuyTrackerSdk;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

public class BuyChannelApi {

    public static a_2 getBuyChannelBean(Context context) {
        UserInfo userInfo = BuyTrackerSdk.getInstance().getLastUserInfo();
        if (userInfo == null) {
            return null;
        }
        return new a_2(userInfo.isVerified(), userInfo.getStatus(), userInfo.getChannel(), userInfo.getCampaign());
    }
}

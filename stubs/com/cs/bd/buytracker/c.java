// Stand-in for the maker's buy-tracker SDK: the obfuscated entry point that BuyChannelProxy
// calls, forwarding to BuyTrackerSdk.
package com.cs.bd.buytracker;

import android.app.Application;

public class c {
    public static final c a = new c();

    public void a(Application application, f_2 params) {
        BuyTrackerSdk.getInstance().init(application, params);
    }

    public void a(a_2 listener) {
        BuyTrackerSdk.getInstance().setUpdateListener(listener);
    }

    public void b() {
        BuyTrackerSdk.getInstance().start();
    }

    public Boolean d() {
        return BuyTrackerSdk.getInstance().isUserActivated();
    }

    public void a(boolean activated) {
        BuyTrackerSdk.getInstance().setUserActivated(activated);
    }

    public void a(e listener) {
        BuyTrackerSdk.fetchLastUserInfo(listener);
    }
}

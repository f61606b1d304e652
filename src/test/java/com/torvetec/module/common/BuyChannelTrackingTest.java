/*
 * Runs buy-channel tracking end to end under Robolectric against a local BuyTrackerServer. The
 * server is seeded with one user record, HttpClient is pointed at it through a system property,
 * and BuyChannelProxy.init starts the query. The test waits on BuyChannelHolder's LiveData, then
 * reads the stored channel, code, campaign and buyer state back through BuyChannelProxy and
 * MmkvUtils. It finally checks that queryOnlineBuyChannel sends a second request and posts its
 * result. tearDown clears the property and stops the server so no later test inherits either.
 */
package com.torvetec.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import com.cs.bd.buytracker.data.http.HttpClient;
import com.cs.bd.buytracker.server.BuyTrackerServer;
import com.google.gson.JsonParser;
import com.torvetec.module.common.buychannel.BuyChannelHolder;
import com.torvetec.module.common.buychannel.BuyChannelProxy;
import com.torvetec.module.common.util.kit.MmkvUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuyChannelTrackingTest {
    /**
     * Kept in a field so tearDown can stop it even when an assertion fails partway through.
     */
    private BuyTrackerServer server;

    @After
    public void tearDown() {
        System.clearProperty(HttpClient.HOST_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void userInfoFromTheTrackerIsStoredAndReadBack() throws Exception {
        // Port 0 lets the server take any free port; url() below reports the one it got.
        server = BuyTrackerServer.start(0);
        server.users().put("com.hd.wallpaper.backgrounds", JsonParser.parseString(
                "{\"status\":3,\"campaign\":\"spring_sale\",\"channel\":\"google\"}").getAsJsonObject());
        // Set before init, because init is what sends the first user-info request.
        System.setProperty(HttpClient.HOST_PROPERTY, server.url());

        Application app = RuntimeEnvironment.getApplication();
        AppHelper.INSTANCE.init();
        // Clears any earlier value so the wait below passes only on a true posted after this init.
        BuyChannelHolder.getLiveData().setValue(null);
        BuyChannelProxy.init(app);
        waitFor(() -> Boolean.TRUE.equals(BuyChannelHolder.getLiveData().getValue()));

        String request = server.userInfoRequests().get(0);
        // The first request must carry product_id 1699 and the app's package name; the request
        // body doubles as the failure message.
        assertTrue(request, request.contains("\"product_id\":1699") && request.contains(app.getPackageName()));
        assertEquals("google", BuyChannelProxy.getBuyChannel());
        assertEquals(3, BuyChannelProxy.getBuyChannelCode());
        assertTrue(BuyChannelProxy.isBuyer());
        assertEquals("spring_sale", MmkvUtils.INSTANCE.getString("key_buy_channel_campaign"));
        assertEquals("spring_sale", BuyChannelProxy.getCampaign());
        // Not an ad campaign, so the user is activated at once.
        assertTrue(BuyChannelProxy.isUserActivated());

        // Cleared so the wait below can only see the result of this query.
        BuyChannelProxy.buyChannelResult.setValue(null);
        BuyChannelProxy.queryOnlineBuyChannel(false);
        waitFor(() -> BuyChannelProxy.getBuyChannelResult().getValue() != null);
        Pair<Boolean, String> result = BuyChannelProxy.getBuyChannelResult().getValue();
        // The query went back to the server: one request came from init and one from here.
        assertEquals(2, server.userInfoRequests().size());
        assertTrue(result.first);
        assertEquals("spring_sale", result.second);
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each time so values posted to
     * it are delivered; fails with "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

package com.torvetec.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cs.bd.buytracker.data.http.HttpClient;
import com.cs.bd.buytracker.server.BuyTrackerServer;
import com.google.gson.JsonParser;
import com.torvetec.module.common.buychannel.BuyChannelProxy;
import com.torvetec.module.common.util.kit.MmkvUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    private BuyTrackerServer server;

    @After
    public void tearDown() {
        System.clearProperty(HttpClient.HOST_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstLaunchLaunchCountAndChannelChecks() throws Exception {
        AppHelper helper = AppHelper.INSTANCE;
        helper.init();
        long firstStart = helper.getFirstStartTime();
        assertEquals(firstStart, helper.getFirstStartTime());
        assertEquals(563, helper.getFirstInstallVersionCode());

        assertFalse(helper.isFirstLaunch());
        helper.recordLaunch();
        assertTrue(helper.isFirstLaunch());
        helper.recordLaunch();
        assertFalse(helper.isFirstLaunch());
        assertEquals(2L, MmkvUtils.INSTANCE.getMmkv().getLong("app_launch_times", 0L));

        server = BuyTrackerServer.start(0);
        System.setProperty(HttpClient.HOST_PROPERTY, server.url());

        receiveBuyChannel(8, "organic", "");
        assertTrue(helper.isChannelExcluded());
        assertFalse(helper.isAdChannel());
        assertFalse(helper.isBaiduChannel());

        receiveBuyChannel(3, "fb_AD_YYF06", "facebook");
        assertFalse(helper.isChannelExcluded());
        assertTrue(helper.isAdChannel());
        assertFalse(helper.isBaiduChannel());
        assertEquals(3, helper.getYyfType());

        // Without a campaign the Baidu channel decides.
        receiveBuyChannel(3, "", "baidu_feed");
        assertTrue(helper.isBaiduChannel());
        assertTrue(helper.isAdChannel());
        assertEquals(0, helper.getYyfType());
    }

    private void receiveBuyChannel(int status, String campaign, String channel) throws InterruptedException {
        server.users().put(RuntimeEnvironment.getApplication().getPackageName(), JsonParser.parseString("{\"status\":" + status
                + ",\"campaign\":\"" + campaign + "\",\"channel\":\"" + channel + "\"}").getAsJsonObject());
        BuyChannelProxy.init(RuntimeEnvironment.getApplication());
        long deadline = System.currentTimeMillis() + 10_000;
        while (BuyChannelProxy.getBuyChannelCode() != status || !campaign.equals(BuyChannelProxy.getCampaign())
                || !channel.equals(BuyChannelProxy.getBuyChannel())) {
            assertTrue("buy channel not received", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

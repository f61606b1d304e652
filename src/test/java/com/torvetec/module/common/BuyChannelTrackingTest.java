package com.torvetec.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import com.cs.bd.buytracker.data.http.HttpClient;
import com.sun.net.httpserver.HttpServer;
import com.torvetec.module.common.buychannel.BuyChannelHolder;
import com.torvetec.module.common.buychannel.BuyChannelProxy;
import com.torvetec.module.common.util.kit.MmkvUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuyChannelTrackingTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(HttpClient.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void userInfoFromTheTrackerIsStoredAndReadBack() throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/info", exchange -> {
            requests.add(read(exchange.getRequestBody()));
            byte[] answer = "{\"status\":3,\"campaign\":\"spring_sale\",\"channel\":\"google\",\"verified\":true}"
                    .getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty(HttpClient.HOST_PROPERTY,
                "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());

        Application app = RuntimeEnvironment.getApplication();
        AppHelper.INSTANCE.init();
        BuyChannelHolder.getLiveData().setValue(null);
        BuyChannelProxy.init(app);
        waitFor(() -> Boolean.TRUE.equals(BuyChannelHolder.getLiveData().getValue()));

        String request = requests.take();
        assertTrue(request, request.contains("\"product_id\":1699") && request.contains(app.getPackageName()));
        assertEquals("google", BuyChannelProxy.getBuyChannel());
        assertEquals(3, BuyChannelProxy.getBuyChannelCode());
        assertTrue(BuyChannelProxy.isBuyer());
        assertEquals("spring_sale", MmkvUtils.INSTANCE.getString("key_buy_channel_campaign"));
        assertEquals("spring_sale", BuyChannelProxy.getCampaign());
        // Not an ad campaign, so the user is activated at once.
        assertTrue(BuyChannelProxy.isUserActivated());

        BuyChannelProxy.buyChannelResult.setValue(null);
        BuyChannelProxy.queryOnlineBuyChannel(false);
        waitFor(() -> BuyChannelProxy.getBuyChannelResult().getValue() != null);
        Pair<Boolean, String> result = BuyChannelProxy.getBuyChannelResult().getValue();
        assertNotNull(requests.take());
        assertTrue(result.first);
        assertEquals("spring_sale", result.second);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

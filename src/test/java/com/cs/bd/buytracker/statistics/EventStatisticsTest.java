package com.cs.bd.buytracker.statistics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cs.bd.buytracker.BuyTrackerSdk;
import com.cs.bd.buytracker.data.db.DatabaseHelper;
import com.cs.bd.buytracker.data.http.HttpClient;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.f_2;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class EventStatisticsTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(HttpClient.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void recordedEventIsStoredUploadedAndThenDeleted() throws Exception {
        BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/event/upload", exchange -> {
            uploads.add(read(exchange.getRequestBody()));
            byte[] answer = "{\"error_code\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty(HttpClient.HOST_PROPERTY,
                "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());

        // The SDK's init keeps the context and registers the uploader through new EventStatistics(HttpClient).
        Application app = RuntimeEnvironment.getApplication();
        BuyTrackerSdk.getInstance().init(app, new f_2.a_2(1699, app.getPackageName(), () -> { }).a());

        Event event = new Event.Builder("sub_success").setTimestamp(1000L).setParams(new String[]{"order-1"}).build();
        EventStatistics.recordEvent(app, event, false);
        shadowOf(Looper.getMainLooper()).idle();

        String body = uploads.poll(10, TimeUnit.SECONDS);
        assertNotNull("no upload reached the server", body);
        assertTrue(body, body.contains("\"type\":\"sub_success\"") && body.contains("order-1") && body.contains("\"id\":1"));

        long deadline = System.currentTimeMillis() + 5000;
        while (!DatabaseHelper.getInstance(app).getDaoSession().getEventInfoDao().loadAll().isEmpty()) {
            assertTrue("uploaded event still stored", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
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

package com.cs.bd.buytracker.statistics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cs.bd.buytracker.BuyTrackerSdk;
import com.cs.bd.buytracker.data.db.DatabaseHelper;
import com.cs.bd.buytracker.data.http.HttpClient;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.f_2;
import com.cs.bd.buytracker.server.BuyTrackerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStatisticsTest {
    private BuyTrackerServer server;

    @After
    public void tearDown() {
        System.clearProperty(HttpClient.HOST_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void recordedEventIsStoredUploadedAndThenDeleted() throws Exception {
        server = BuyTrackerServer.start(0);
        System.setProperty(HttpClient.HOST_PROPERTY, server.url());

        // The SDK's init keeps the context and registers the uploader through new EventStatistics(HttpClient).
        Application app = RuntimeEnvironment.getApplication();
        BuyTrackerSdk.getInstance().init(app, new f_2.a_2(1699, app.getPackageName(), () -> { }).a());

        Event event = new Event.Builder("sub_success").setTimestamp(1000L).setParams(new String[]{"order-1"}).build();
        EventStatistics.recordEvent(app, event, false);
        shadowOf(Looper.getMainLooper()).idle();

        long until = System.currentTimeMillis() + 10_000;
        while (server.events().isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        String body = server.events().toString();
        assertTrue(body, body.contains("\"type\":\"sub_success\"") && body.contains("order-1") && body.contains("\"id\":1"));

        long deadline = System.currentTimeMillis() + 5000;
        while (!DatabaseHelper.getInstance(app).getDaoSession().getEventInfoDao().loadAll().isEmpty()) {
            assertTrue("uploaded event still stored", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }
}

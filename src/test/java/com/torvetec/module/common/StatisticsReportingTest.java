package com.torvetec.module.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.stats.EventReporter;
import com.torvetec.module.framework.statistics.StatisticsEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsReportingTest {

    @Test
    public void reportedEventsReachTheStatisticsSdkAsLines() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();

        AnalyticsReporter.reportByName("privacy_show");
        AnalyticsReporter.reportUse(2, 12, "114965");
        AnalyticsReporter.reportWithValue("buy_distinguish_time", 3450);
        EventReporter.reportWithStrings("wp_share", "a", "", "c", null);
        EventReporter.report("loading_page_show", 1200);
        EventReporter.report(new StatisticsEvent.EventBuilder(app, "app_start").firstParam("2").secondParam("1").build());

        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
            lines.add(item.msg);
        }
        String head = "104||" + app.getPackageName() + "||";
        assertEquals(6, lines.size());
        assertEquals(head + "privacy_show||1||||||||||||||", lines.get(0));
        assertEquals(head + "wp_use_a000||1||2||12||||114965||||||", lines.get(1));
        assertEquals(head + "buy_distinguish_time||1||3450||||||||||||", lines.get(2));
        assertEquals(head + "wp_share||1||a||||c||||||||", lines.get(3));
        assertEquals(head + "loading_page_show||1||1200||||||||||||", lines.get(4));
        assertEquals(head + "app_start||1||2||1||||||||||", lines.get(5));
    }
}

package com.hd.wallpaper.backgrounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.buytracker.data.http.HttpClient;
import com.cs.bd.buytracker.server.BuyTrackerServer;
import com.torvetec.module.common.buychannel.BuyChannelHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the start tests share: a loopback buy tracker, the clock and the statistics lines. */
public final class StartTestSupport {
    private static BuyTrackerServer tracker;

    private StartTestSupport() {
    }

    /** A phone's ANDROID_ID, which Robolectric's device lacks. */
    public static void giveAndroidId(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d07e4b86");
    }

    /** What Android does before the Application starts and Robolectric leaves out: the manifest's content providers. */
    public static void installManifestProviders(Application app) throws Exception {
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** The buy-tracker stand-in, answering the app's user as its data file does: an ad channel's buyer. */
    public static void startBuyTracker() throws Exception {
        tracker = BuyTrackerServer.start(0);
        System.setProperty(HttpClient.HOST_PROPERTY, tracker.url());
    }

    public static void stopBuyTracker() {
        System.clearProperty(HttpClient.HOST_PROPERTY);
        if (tracker != null) {
            tracker.stop();
            tracker = null;
        }
    }

    public static void awaitBuyChannel() throws InterruptedException {
        for (int i = 0; i < 500 && !Boolean.TRUE.equals(BuyChannelHolder.getLiveData().getValue()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static boolean hasAdView(View view) {
        if (view instanceof TextView) {
            return "Ad".contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasAdView(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The statistics lines sent so far, of the events named. */
    public static List<String> statLines(String event) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
            if (item.msg.contains("||" + event + "||")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}

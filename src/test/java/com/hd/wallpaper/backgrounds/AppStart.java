/*
 * Drives the app's start chain one activity at a time. startServers points the host properties at
 * local servers, then start builds each activity in turn and waits in idleUntilNextStart for the
 * next one, tapping agree or close where shown. The last activity still open after its setup is
 * drawn to a PNG.
 */
package com.hd.wallpaper.backgrounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.base.services.content.ContentServer;
import com.base.services.face.FaceServer;
import com.base.services.payment.PaymentServer;
import com.cs.bd.buytracker.data.http.HttpClient;
import com.cs.bd.buytracker.server.BuyTrackerServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app the way Android does, with Robolectric as the host: the servers its jobs need
 * (content, payment, buy-tracker and face stand-ins on loopback, the hosts' settings pointed at them), the
 * Application from the manifest, the launcher activity from its intent filter, then each activity
 * the app starts, from the very intent it started. Not part of the test run; the README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Caps the chain at 12 activities, so screens that keep starting each other still end the run.
     */
    private static final int MAX_SCREENS = 12;
    private static final Duration STEP = Duration.ofMillis(250);
    /**
     * 40 steps of 250 ms give each screen up to 10 s of looper time, plus a 10 ms real sleep per
     * step.
     */
    private static final int QUIET_STEPS = 40;

    @BeforeClass
    public static void startServers() throws Exception {
        // The properties must be set before the app reads them; TXSexModel, for one, reads
        // "face.host" only when its single instance is first built.
        System.setProperty("lzt.host", ContentServer.start(0).url());
        System.setProperty("purchase.host", PaymentServer.start(0).url());
        System.setProperty(HttpClient.HOST_PROPERTY, BuyTrackerServer.start(0).url());
        System.setProperty("face.host", FaceServer.start(0).url());
        System.out.println("Servers: content " + System.getProperty("lzt.host") + ", payment "
                + System.getProperty("purchase.host") + ", buy tracker " + System.getProperty(HttpClient.HOST_PROPERTY)
                + ", face " + System.getProperty("face.host"));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        StartTestSupport.giveAndroidId(app);
        StartTestSupport.installManifestProviders(app);

        Intent next = launcherIntent(app);
        Activity last = null;
        // The loop ends after MAX_SCREENS activities or when idleUntilNextStart returns null.
        for (int i = 0; i < MAX_SCREENS && next != null; i++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("Screen: " + cls.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            // An activity that is already finishing after setup is listed but not kept, so the PNG
            // shows the last activity still open at that point.
            if (!activity.isFinishing()) {
                last = activity;
            }
            next = idleUntilNextStart(app, activity);
        }
        // If every screen finished, last stays null and no image is written.
        if (last != null) {
            File png = new File("target/start-screen.png");
            writePng(last, png);
            System.out.println("Last screen " + last.getClass().getSimpleName() + " drawn to " + png.getAbsolutePath());
        }
    }

    private static Intent launcherIntent(Application app) {
        // The query is limited to the app's own package and takes the first match; the explicit
        // class name and FLAG_ACTIVITY_NEW_TASK make the intent match a launcher start.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        ActivityInfo info = found.get(0).activityInfo;
        return new Intent(main).setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Runs the main looper's timers until the app starts another activity, or nothing happens for a while. */
    private static Intent idleUntilNextStart(Application app, Activity activity) throws InterruptedException {
        boolean tapped = false;
        boolean adShown = false;
        // The quiet counter counts every step, not only quiet ones, so each screen waits at most
        // QUIET_STEPS steps whatever happens on it.
        for (int quiet = 0; quiet < QUIET_STEPS; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            if (!adShown && StartTestSupport.hasAdView(activity.getWindow().getDecorView())) {
                adShown = true;
                System.out.println("Ad shown on " + activity.getClass().getSimpleName());
            }
            // The check runs before tapping, so an activity started by a tap is picked up after
            // the next step.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            if (!tapped) {
                // tapped stays false until a click reaches a listener, so the taps are tried again
                // each step; agree is tried first, and close only when agree did not click.
                tapped = tap(activity, R.id.tv_agree, "agree") || tap(activity, R.id.imageView_close, "close");
            }
            // lets work on background threads post back to the main looper
            Thread.sleep(10);
        }
        return null;
    }

    /** Taps the consent screen's agree button, or a page's close button, where shown. */
    private static boolean tap(Activity activity, int id, String name) {
        View button = activity.findViewById(id);
        // isShown is false when the view or any ancestor is not visible or the view is not
        // attached, and performClick returns true only when an OnClickListener ran.
        if (button == null || !button.isShown()) {
            return false;
        }
        System.out.println("Tapping " + name);
        return button.performClick();
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // A decor that was never laid out has zero size, so it is measured and laid out at the
        // display size, 720 by 1280 px for w360dp-h640dp-xhdpi at density 2.
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and mkdirs creates target when
        // it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

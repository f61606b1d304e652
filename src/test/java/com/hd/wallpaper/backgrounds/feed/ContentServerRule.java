/*
 * A JUnit rule that starts ContentServer on a free port before each test and stops it after. It
 * points the app's lzt host at the server through both a system property and ServerHosts.lztHost.
 * down() and up() stop the server and restart it on the same port, so the host the app already
 * holds still reaches it. The static waitFor runs Robolectric's main looper until a condition
 * holds, and loadModule uses it to fetch a module page through ModuleApi.
 */
package com.hd.wallpaper.backgrounds.feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.base.services.content.ContentServer;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.ServerHosts;
import com.torvetec.module.common.net.api.ModuleApi;
import com.torvetec.module.common.util.kit.MmkvUtils;
import com.torvetec.module.framework.base.BaseApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Starts the content server stand-in and points lztHost at it. */
public class ContentServerRule extends ExternalResource {
    private ContentServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system choose a free port; url() carries the chosen port, which up()
        // reuses.
        server = ContentServer.start(0);
        System.setProperty("lzt.host", server.url());
        ServerHosts.lztHost = server.url();
        BaseApplication.sApplication = RuntimeEnvironment.getApplication();
        // The app initialises MMKV at start; the VIP check of the wallpaper pages reads it.
        MmkvUtils.INSTANCE.initMmkv(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Takes the server down; up() starts it again on the same port. */
    public void down() {
        server.stop();
    }

    public void up() throws Exception {
        // The port is read back from the stopped server's url. For a url ending in ":54321", the
        // text after the last colon parses to 54321.
        server = ContentServer.start(Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1)));
    }

    /** Runs the main looper until the condition holds (at most 60 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        // Each pass checks the deadline, advances the main looper's clock by 20 ms so due tasks
        // run, and sleeps 20 ms of real time for work on other threads. The final idle() runs
        // whatever is still queued once the condition holds.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt becomes an AssertionError, so callers need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ModuleDataBean loadModule(int moduleId, int page) {
        // The result sits in an AtomicReference because the callback may run on a thread other
        // than the polling loop's. A module that never arrives fails the test after 60 s.
        AtomicReference<ModuleDataBean> result = new AtomicReference<>();
        new ModuleApi(RuntimeEnvironment.getApplication()).getModuleData(moduleId, page)
                .subscribe(result::set, e -> { throw new AssertionError(e); });
        waitFor("module " + moduleId, () -> result.get() != null);
        return result.get();
    }
}

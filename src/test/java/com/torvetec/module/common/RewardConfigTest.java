/*
 * Checks how reward-dialog configs are fetched through ConfigClient, which here reads a JSON file
 * named by a system property. Each RewardModel keeps its config text and its last fetch time. The
 * test backdates those times, lets the consent LiveData trigger the app's delayed refresh, and
 * checks that only the models fetched days ago or never took the file's values. It then puts a VIP
 * service that answers true into ServiceRouter's private registry and shows that neither
 * isRefreshNeeded nor DialogModelProvider.loadConfig refreshes anything. The registry is restored
 * afterwards.
 */
package com.torvetec.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.base.services.conf.ConfigClient;
import com.hd.wallpaper.backgrounds.DialogModelProvider;
import com.torvetec.module.common.dialog.reward.RewardModel;
import com.torvetec.module.common.dialog.reward.RewardModelType;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardConfigTest {
    /**
     * One day in milliseconds, 86,400,000; DAY / 24 below is one hour, 3,600,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @After
    public void tearDown() {
        System.clearProperty(ConfigClient.FILE_PROPERTY);
    }

    @Test
    public void rewardConfigsAreRequestedStoredAndRefreshedAtMostDaily() throws Exception {
        File file = File.createTempFile("configs", ".json");
        // Each value is itself JSON inside a string, so the config stored for unlock_first_exit
        // becomes {"count":2}.
        Files.write(file.toPath(), ("{\"unlock_first_exit\":\"{\\\"count\\\":2}\","
                + "\"unlock_first_launch\":\"{\\\"count\\\":3}\",\"unlock_pay_function\":\"{\\\"count\\\":4}\"}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(ConfigClient.FILE_PROPERTY, file.getAbsolutePath());

        RewardModel firstExit = RewardModelType.FIRST_EXIT.getModel();
        RewardModel firstLaunch = RewardModelType.FIRST_LAUNCH.getModel();
        RewardModel unlockPay = RewardModelType.UNLOCK_PAY.getModel();
        long now = System.currentTimeMillis();
        // Two days old here and never fetched on the next line, so both first exit and unlock pay
        // are due.
        firstExit.putLong("KEY_LAST_GET_CONFIG_TIME", now - 2 * DAY);
        unlockPay.putLong("KEY_LAST_GET_CONFIG_TIME", 0L);
        // Fetched an hour ago: not due.
        firstLaunch.putString("KEY_CONFIG", "{\"count\":1}");
        firstLaunch.putLong("KEY_LAST_GET_CONFIG_TIME", now - DAY / 24);

        // what the consent screen does; a second later the app refreshes its dialog configs
        CommonApplication.isCanInitSdkLiveData.setValue(true);
        // Runs the refresh posted a second after consent; the extra idle then drains anything
        // still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{\"count\":2}", firstExit.getString("KEY_CONFIG", null));
        assertEquals("{\"count\":4}", unlockPay.getString("KEY_CONFIG", null));
        // First launch keeps its own count 1 rather than the file's 3, because its fetch is only
        // an hour old.
        assertEquals("{\"count\":1}", firstLaunch.getString("KEY_CONFIG", null));
        // The fetch also stamped a fresh time, so first exit is no longer due.
        assertFalse(firstExit.isRefreshNeeded());

        // A VIP user refreshes nothing, however old the configs are.
        firstExit.putLong("KEY_LAST_GET_CONFIG_TIME", 0L);
        // Shows the reset alone makes it due, so the false below comes from the VIP check.
        assertTrue(firstExit.isRefreshNeeded());
        // Fetched first so the registry holds the real service, which put returns and the finally
        // block restores.
        ServiceRouter.getService(IVipService.class);
        Field services = ServiceRouter.class.getDeclaredField("services");
        services.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Class<?>, Object> registry = (Map<Class<?>, Object>) services.get(null);
        // Registers a lambda whose single method answers true, making the user count as VIP.
        Object vipService = registry.put(IVipService.class, (IVipService) () -> true);
        try {
            assertFalse(firstExit.isRefreshNeeded());
            Files.write(file.toPath(), "{\"unlock_first_exit\":\"{\\\"count\\\":9}\"}".getBytes(StandardCharsets.UTF_8));
            // Even a direct loadConfig with a new count of 9 in the file leaves the stored count
            // at 2.
            new DialogModelProvider(RuntimeEnvironment.getApplication()).loadConfig();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("{\"count\":2}", firstExit.getString("KEY_CONFIG", null));
        } finally {
            // Puts the original service back so later tests see it again.
            registry.put(IVipService.class, vipService);
            file.delete();
        }
    }
}

/*
 * Checks that VersionChecker.check, given a version file through the VersionService.FILE_PROPERTY
 * system property, toasts the newest-version string when the file offers no newer version. The
 * property is set before the check and cleared only after the main looper has run.
 */
package com.hd.wallpaper.backgrounds.feed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.version.VersionChecker;
import com.base.services.version.VersionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckJobTest {

    @Test
    public void versionCheckAnswersNewestWhenTheServiceOffersNoNewerVersion() throws Exception {
        File data = File.createTempFile("version", ".json");
        // The file offers version_code 1, below the "2" passed to check, so there is nothing newer
        // to offer.
        Files.write(data.toPath(), "{\"version_code\":1,\"version_name\":\"1.0\"}".getBytes("UTF-8"));
        System.setProperty(VersionService.FILE_PROPERTY, data.getAbsolutePath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        VersionChecker.check(activity, "2");
        // Runs the posted main-looper work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Cleared before the assertion, so a failing assertion still leaves the property unset for
        // later tests in the same JVM.
        System.clearProperty(VersionService.FILE_PROPERTY);
        assertEquals(activity.getString(R.string.version_update_newest), ShadowToast.getTextOfLatestToast());
    }
}

package com.hd.wallpaper.backgrounds.feed;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.version.VersionChecker;
import com.torvetec.module.framework.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class VersionCheckJobTest {

    @Test
    public void versionCheckAnswersNewest() {
        BaseApplication.sApplication = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        VersionChecker.check(activity, "2");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.version_update_newest), ShadowToast.getTextOfLatestToast());
    }
}

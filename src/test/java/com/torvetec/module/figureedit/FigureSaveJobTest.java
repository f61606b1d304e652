/*
 * Checks saving from the editor. editWithPerson walks to an EditActivity that shows the cut-out
 * person, and save taps the navigation bar's right title and captures the SaveActivity intent,
 * whose data uri is the saved picture. The still-mould test then runs SaveActivity with storage
 * permissions granted: it shares through a chooser and saves to photos, which opens
 * FilterSavedAdActivity and finishes with RESULT_OK. Both tests decode the saved file and compare
 * it with the mould background's view: same size, 271/200 proportions, and centred in
 * FigureLayout. The GIF test also samples colours from the composed picture on a small screen.
 */
package com.torvetec.module.figureedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.torvetec.module.figureedit.ui.detail.DetailActivity;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.figureedit.ui.other.FilterSavedAdActivity;
import com.torvetec.module.figureedit.ui.other.SaveActivity;
import com.torvetec.module.figureedit.view.FigureLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

public class FigureSaveJobTest extends FigureJobs {
    @Test
    public void stillMouldSavesThePreviewThenSharesAndTheSavedPageOpens() throws Exception {
        EditActivity edit = editWithPerson(0);
        Intent saved = save(edit);
        // Decodes the file behind the intent's data uri.
        assertSavedAtTheMouldArea(edit, BitmapFactory.decodeFile(saved.getData().getPath()));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, saved).setup().get();
        save.findViewById(R.id.save_share).performClick();
        // Polls until a chooser intent is among the started activities, skipping any others.
        waitFor("share sheet", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        save.findViewById(R.id.save_save_to_photo).performClick();
        waitFor("saved page", () -> {
            // Each poll takes the next started activity, so it waits past others until
            // FilterSavedAdActivity appears.
            Intent next = shadowOf(save).getNextStartedActivity();
            return next != null && FilterSavedAdActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // the result is set on the save's worker thread after the saved page is started
        waitFor("page closes", save::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void gifMouldComposesTheGifWithThePersonAtThePreviewSize() throws Exception {
        EditActivity edit = editWithPerson(1);
        Bitmap picture = BitmapFactory.decodeFile(save(edit).getData().getPath());
        // the GIF mould's background (200 x 271, mould colour 3f51b5, its foreground white at the bottom) fitted to it
        assertSavedAtTheMouldArea(edit, picture);
        // The red channel at (2, 2) must be within 8 of 0x3f.
        assertEquals(0x3f, Color.red(picture.getPixel(2, 2)), 8);
        // Samples the middle column 261/271 of the way down: in a 271 px picture that is row 261,
        // ten rows from the bottom; in a 400 px one, 400 * 261 / 271 = 385.
        assertEquals(0xff, Color.red(picture.getPixel(picture.getWidth() / 2, picture.getHeight() * 261 / 271)), 8);
    }

    /** The saved picture is the mould area, centred in the preview at the art's own 200 x 271. */
    private static void assertSavedAtTheMouldArea(EditActivity edit, Bitmap picture) {
        FigureLayout figure = edit.findViewById(R.id.preview_container);
        View area = figure.getFigureBackground();
        // The picture has the same pixel size as the background view.
        assertEquals(area.getWidth(), picture.getWidth());
        assertEquals(area.getHeight(), picture.getHeight());
        // Height over width must be within 0.01 of 271 / 200 = 1.355.
        assertEquals(271f / 200, (float) picture.getHeight() / picture.getWidth(), 0.01f);
        // The left margin equals the right margin within 1 px, and the top equals the bottom on
        // the next line, so the area is centred.
        assertEquals(figure.getWidth() - area.getRight(), area.getLeft(), 1);
        assertEquals(figure.getHeight() - area.getBottom(), area.getTop(), 1);
    }

    private static EditActivity editWithPerson(int mould) throws Exception {
        DetailActivity detail = openDetail(mould);
        EditActivity edit = openEditor(detail, prepareAndPick(detail), photo(300, 400));
        FigureLayout figure = edit.findViewById(R.id.preview_container);
        waitFor("person and layers", () -> figure.getChildCount() == 3 && figure.getFigureBackground().getDrawable() != null
                && figure.getWidth() > 0);
        return edit;
    }

    private static Intent save(EditActivity edit) {
        // Advances the clock a second and runs the tasks due in that time before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The right title's id comes from the common module, hence its R class.
        edit.findViewById(com.torvetec.module.common.R.id.navigation_bar_right_title).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Assigns inside the lambda through a one-slot array, which also keeps the captured intent
        // for the checks below.
        waitFor("save page", () -> (started[0] = shadowOf(edit).getNextStartedActivityForResult()) != null);
        assertEquals(SaveActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // The save page must be started for a result with request code 239.
        assertEquals(239, started[0].requestCode);
        return started[0].intent;
    }
}

/*
 * Base for the figure-edit job tests. It runs them under Robolectric with native graphics and a
 * ContentServerRule, and provides static helpers that walk the app's own screen order.
 * openFigureActivity resolves the ARouter route to the gallery, openDetail and tapMould tap a
 * mould and start DetailActivity from the intent the gallery sent, prepareAndPick taps use and
 * catches the picker intent, and openEditor hands a photo back to start EditActivity. Each step
 * checks the captured intent's class and request code and then starts that activity by hand,
 * because Robolectric does not launch activities on its own. photo writes the solid red PNG that
 * the tests pick.
 */
package com.torvetec.module.figureedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.hd.wallpaper.backgrounds.feed.ContentServerRule;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.figureedit.ui.detail.DetailActivity;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.figureedit.ui.main.FigureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

/** The figure-edit screens as the app opens them, one after the other, with the content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class FigureJobs {
    /**
     * Counts the tests run in this JVM, so each newClock moves further ahead than the one before.
     */
    private static int run;

    @Rule
    public ContentServerRule server = new ContentServerRule();

    /** ClickUtils keeps its last click across tests while the clock restarts: move the clock past it. */
    @Before
    public void newClock() {
        // With the counter, the first test jumps 1 hour, the second 2 hours, and so on, so each
        // test's clock sits past the last click of the test before.
        ShadowSystemClock.advanceBy(Duration.ofHours(++run));
    }

    static FigureActivity openFigureActivity() throws Exception {
        Postcard postcard = ServiceRouter.build("/figureedit", "/figureEditActivity");
        // Resolves the route to its destination class without navigating.
        LogisticsCenter.completion(postcard);
        // Fails here if the route does not map to FigureActivity.
        assertEquals(FigureActivity.class, postcard.getDestination());
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(FigureActivity.class, new Intent(app, postcard.getDestination())).setup().get();
    }

    static RecyclerView moulds(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.rv_content);
        // Waits for exactly count items, then lays the list out so view holders exist for the
        // positions tests look up.
        waitFor(count + " moulds", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        layout(list);
        return list;
    }

    static void layout(View view) {
        // A fixed 720 x 1280 px, measured exactly, so the list's layout does not depend on the
        // screen qualifiers.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** Taps the mould at the position of the cut-list (home module 119825: still, GIF, VIP). */
    static DetailActivity openDetail(int position) throws Exception {
        FigureActivity figure = openFigureActivity();
        return tapMould(figure, moulds(figure, 3), position);
    }

    /** Taps the mould at the position of the gallery's list a second after any earlier tap. */
    static DetailActivity tapMould(FigureActivity figure, RecyclerView list, int position) {
        // Moves the clock a second so this tap is not taken as a repeat of the one before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The gallery must start the detail page for a result with request code 502; the captured
        // intent then starts it here.
        ShadowActivity.IntentForResult started = shadowOf(figure).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(502, started.requestCode);
        return Robolectric.buildActivity(DetailActivity.class, started.intent).setup().get();
    }

    /** Taps "use" on the detail page: a free mould downloads, then the photo picker opens with 499. */
    static Intent prepareAndPick(DetailActivity detail) {
        detail.findViewById(R.id.tv_config).performClick();
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] picker = new Intent[1];
        waitFor("photo picker", () -> {
            // Each call takes the next started activity off the queue, so other activities are
            // skipped until one with request code 499 appears.
            ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 499) {
                picker[0] = next.intent;
            }
            return picker[0] != null;
        });
        return picker[0];
    }

    /** Hands the picked photo back to the detail page, which opens the editor with 500. */
    static EditActivity openEditor(DetailActivity detail, Intent picker, Uri photo) {
        // The photo goes back as a uri_image extra with RESULT_OK; the detail page must then start
        // the editor with request code 500.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("uri_image", photo));
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(500, edit.requestCode);
        return Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
    }

    static Uri photo(int width, int height) throws Exception {
        // Named by width only, so photo(300, 400) writes person_300.png and a later photo of the
        // same width overwrites it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "person_" + width + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid red bitmap, written out as a PNG.
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}

/*
 * Follows the editor from the mould gallery. Each test opens a mould's detail page, picks a photo
 * and starts EditActivity with a generated red PNG, using the FigureJobs helpers. The first test
 * checks that the person is cut out and placed as the middle of FigureLayout's three children,
 * between the mould's background and foreground. It also checks that choosing another mould in the
 * list moves the selection mark without adding a child. The others check that a 16 x 16 photo ends
 * the editor with result 12 and a failure toast on the detail page, and that confirming the
 * give-up dialog closes both screens.
 */
package com.torvetec.module.figureedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torvetec.module.figureedit.ui.detail.DetailActivity;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.figureedit.view.FigureLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class FigureEditJobTest extends FigureJobs {
    @Test
    public void personIsCutOutAndComposedBetweenTheMouldLayersAndAnotherMouldCanBeChosen() throws Exception {
        DetailActivity detail = openDetail(0);
        EditActivity edit = openEditor(detail, prepareAndPick(detail), photo(300, 400));
        FigureLayout figure = edit.findViewById(R.id.preview_container);
        waitFor("person and layers", () -> figure.getChildCount() == 3
                && figure.getFigureBackground().getDrawable() != null && figure.getFigureForeground().getDrawable() != null);
        // Child 1 sits between the two mould layers and must be neither of them.
        ImageView person = (ImageView) figure.getChildAt(1);
        assertTrue(person != figure.getFigureBackground() && person != figure.getFigureForeground());
        // the stand-in's mask: the corner is cut away, the middle kept
        Bitmap cut = ((BitmapDrawable) person.getDrawable()).getBitmap();
        // Alpha is 0 at the corner and 255 at (150, 200), the centre of the 300 x 400 photo.
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        assertEquals(255, Color.alpha(cut.getPixel(150, 200)));

        // the cut-list offers the home module's moulds, the picked one first
        RecyclerView list = edit.findViewById(R.id.model_list);
        // Waits for three moulds, as in the gallery's cut-list.
        waitFor("mould list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Laid out so view holders exist for the positions looked up below.
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("second mould selected", () -> {
            // Laid out again on each poll so the rebound holders show the new mark.
            layout(list);
            return list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_select_mark).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_select_mark).getVisibility());
        // Still three children: switching the mould does not add a second person.
        assertEquals(3, figure.getChildCount());
    }

    @Test
    public void failedSegmentationEndsTheEditorAndTheDetailPageSaysSo() throws Exception {
        DetailActivity detail = openDetail(0);
        EditActivity edit = openEditor(detail, prepareAndPick(detail), photo(16, 16));
        waitFor("editor closes", edit::isFinishing);
        assertEquals(12, shadowOf(edit).getResultCode());
        // Robolectric does not pass results between activities, so the editor's code is handed to
        // the detail page directly.
        shadowOf(detail).receiveResult(new Intent(detail, EditActivity.class), 12, null);
        assertEquals(detail.getString(R.string.figure_progress_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void givingUpTheEditClosesTheEditorAndTheDetailPage() throws Exception {
        DetailActivity detail = openDetail(0);
        EditActivity edit = openEditor(detail, prepareAndPick(detail), photo(300, 400));
        FigureLayout figure = edit.findViewById(R.id.preview_container);
        waitFor("person", () -> figure.getChildCount() == 3);
        // Moves the clock a second so the back press is not taken as a repeat of an earlier tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        edit.onBackPressed();
        // The give-up dialog is added with the editor's class name as its tag.
        String tag = EditActivity.class.getName();
        waitFor("give-up question", () -> edit.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(tag))
                .getView().findViewById(R.id.dialog_positive).performClick();
        assertTrue(edit.isFinishing());
        // Passes on whatever result the editor set; the detail page then finishes as well.
        shadowOf(detail).receiveResult(new Intent(detail, EditActivity.class), shadowOf(edit).getResultCode(), null);
        assertTrue(detail.isFinishing());
    }
}

package com.torvetec.module.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvetec.module.common.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {

    private AppCompatActivity startActivity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void alertShowsTextAndReportsPositiveClickToListener() {
        AppCompatActivity activity = startActivity();
        List<View> clicks = new ArrayList<>();
        CommonAlertDialog dialog = new CommonAlertDialog.Builder()
                .setTitle("Leave?")
                .setMessage("Your work is not saved")
                .setPositiveButton("OK", R.drawable.bg_white_contour_ring)
                .setNegativeButton("Cancel", R.drawable.bg_yellow_ring)
                .setOnButtonClickListener((d, v, which) -> {
                    clicks.add(v);
                    d.dismissDialog();
                })
                .show(activity, "exit");
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.getDialog().isShowing());
        assertEquals("exit", dialog.getTag());
        View root = dialog.requireView();
        assertEquals("Leave?", ((TextView) root.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Your work is not saved", ((TextView) root.findViewById(R.id.dialog_message)).getText().toString());

        root.findViewById(R.id.dialog_positive).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, clicks.size());
        assertEquals(R.id.dialog_positive, clicks.get(0).getId());
        assertFalse(dialog.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("exit") == null);
    }
}

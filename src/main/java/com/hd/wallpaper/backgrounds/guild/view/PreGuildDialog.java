/*
 * Full-screen transparent dialog that offers to unlock a feature by video. The guild type from its
 * arguments picks a title image and a description. The confirm button pulses on an endlessly
 * repeating animator, and the cancel link appears 2.7 seconds after each start. Back presses are
 * consumed and outside touches do not cancel it, so the user closes it through its two buttons.
 * Each button dismisses the dialog and reports an analytics event tagged with the guild type, and
 * the public dismissed flag then tells which button was used.
 */
package com.hd.wallpaper.backgrounds.guild.view;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.guild.analytics.GuildEventParams;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.stats.AnalyticsReporter;

public class PreGuildDialog extends CommonDialog {

    private TextView cancelView;
    private ValueAnimator pulse;

    public int guildType;

    /**
     * True only after the unlock button closed the dialog; the cancel button sets it false.
     */
    public boolean dismissed = false;
    public PreGuildDialog() {
        guildType = -1;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, which falls to the default branch below;
            // with no arguments at all the constructor's -1 is kept.
            guildType = args.getInt("GuildType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setOnKeyListener(PreGuildDialog::onDialogKey);
        return inflater.inflate(R.layout.dialog_pre_guild, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView ivTitle = view.findViewById(R.id.iv_title);
        TextView tvDesc = view.findViewById(R.id.tv_description);
        ImageView ivPreview = view.findViewById(R.id.iv_preview);

        int gif = R.mipmap.ic_guide_title_cutout;
        int desc = R.string.description_figure;
        // Types 1 and 2 get their own image and text, 3 and 8 keep the defaults set above, and any
        // other value, including -1 and 0, sets both ids to 0.
        switch (guildType) {
            case 1:
                gif = R.mipmap.ic_guide_title_old;
                desc = R.string.description_old;
                break;
            case 2:
                gif = R.mipmap.ic_guide_title_filter;
                desc = R.string.description_filter;
                break;
            case 3:
            case 8:
                // stay as default
                break;
            default:
                gif = 0;
                desc = 0;
                break;
        }
        ivTitle.setImageResource(gif);
        tvDesc.setText(desc);

        Button btnConfirm = view.findViewById(R.id.btn_config);
        btnConfirm.setText(R.string.unlock_with_video_right_now);
        btnConfirm.setOnClickListener(this::onUnlockClick);

        // The value runs from 0 to 2 over 2000 ms and restarts forever, so one unit is one second;
        // pulseButton only reacts below 0.30, giving a 300 ms pulse and then 1.7 s of rest.
        pulse = ValueAnimator.ofFloat(0f, 2f);
        pulse.addUpdateListener(animation -> pulseButton(btnConfirm, animation));
        pulse.setDuration(2000L);
        pulse.setRepeatMode(ValueAnimator.RESTART);
        pulse.setRepeatCount(-1);
        pulse.start();

        cancelView = view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this::onCancelClick);
    }


    private void onUnlockClick(View v) {
        dismissByUser();
        AnalyticsReporter.report("main_videoguide_a000", GuildEventParams.forGuildType(guildType));
    }

    /**
     * Scale grows linearly to 1.06 by 0.15, shrinks back to 1.0 by 0.30, and stays at 1.0
     * otherwise; for example, 0.075 and 0.225 both give 1.03.
     */
    private static void pulseButton(Button btn, ValueAnimator anim) {
        float value = (float) anim.getAnimatedValue();
        float scale;
        if (value > 0 && value <= 0.15) {
            scale = (float) (1 + (value / 0.15 * 0.06));
        } else if (value > 0.15 && value <= 0.30) {
            scale = (float) (1 + (0.15 - (value - 0.15)) / 0.15 * 0.06);
        } else {
            scale = 1f;
        }
        btn.setScaleX(scale);
        btn.setScaleY(scale);
    }

    private void onCancelClick(View v) {
        dismissed = false;
        dismissDialog();
        AnalyticsReporter.report("main_videoguide_close", GuildEventParams.forGuildType(guildType));
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getShowsDialog()) {
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            if (window != null) {
                // make background full transparent
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0;
                window.setAttributes(lp);

                // disable decor margins
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
            dialog.setCanceledOnTouchOutside(false);
        }

        // Hidden again on every start and shown after 2.7 s, so coming back to the screen restarts
        // the delay.
        cancelView.setVisibility(View.GONE);
        cancelView.postDelayed(this::showCancelButton, 2700L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animator repeats forever, so it must be cancelled here or it keeps scaling the
        // button after the view is gone.
        pulse.cancel();
    }

    private void showCancelButton() {
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setAlpha(0f);
        cancelView.animate()
                .alpha(1f)
                .setDuration(300L)
                .start();
    }

    private void dismissByUser() {
        dismissed = true;
        dismissDialog();
    }


    /**
     * Returns true for both the down and up events of the back key, consuming them; every other
     * key keeps the dialog's default handling.
     */
    private static boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // disable back press
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}

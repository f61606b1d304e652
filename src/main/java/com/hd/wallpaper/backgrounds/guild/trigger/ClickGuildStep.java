/*
 * Shows the highlight dialog of a guide once the preceding video step is no longer ready but was
 * confirmed, and on dismissal marks the step finished. If the dialog reports a mask click, it
 * walks the activity's view tree depth-first for the view tagged with this guide type and clicks
 * it.
 */
package com.hd.wallpaper.backgrounds.guild.trigger;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.guild.view.ClickGuildDialog;

/**
 * 第三个引导：高亮首页上对应功能的入口。用户在演示视频中点了确认后展示；点中高亮区即打开该入口
 */
public class ClickGuildStep extends DialogGuildStep<ClickGuildDialog> {

    private final VideoGuildStep previous;
    private FragmentActivity host;

    public ClickGuildStep(int guildType, VideoGuildStep previous) {
        super(guildType);
        this.previous = previous;
    }

    @Override
    public boolean canShow() {
        // Requiring a null dialog makes canShow false once this step has a dialog.
        return dialog == null && !previous.isReady() && previous.isConfirmed();
    }

    @Override
    public void show(FragmentActivity host, GuildHost guildHost) {
        // Kept so onDialogDismissed can search this activity's window.
        this.host = host;
        super.show(host, guildHost);
    }

    @Override
    protected ClickGuildDialog newDialog(Bundle args) {
        args.putParcelable("MarginRect", new Rect());
        args.putParcelable("AnimatePoint", new Point());
        return new ClickGuildDialog();
    }

    @Override
    public void onDialogDismissed() {
        finished = true;
        if (dialog.maskClicked) {
            View target = findTarget(host.getWindow().getDecorView());
            if (target != null) {
                target.performClick();
            }
        }
    }

    private View findTarget(View view) {
        Object tag = view.getTag(R.id.id_click_guild);
        // Only an Integer tag equal to guildType matches; the first match in pre-order wins, so a
        // view is checked before its children.
        if (tag instanceof Integer && (Integer) tag == guildType) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View target = findTarget(group.getChildAt(i));
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }
}

/*
 * Base for guide steps shown as dialogs. show asks the subclass's newDialog for the dialog and
 * gives it a Bundle that already holds the guide type. It sets this step as the click listener and
 * shows the dialog over the host activity. The dialog field stays null until show runs, and
 * isReady stays true until a subclass sets finished.
 */
package com.hd.wallpaper.backgrounds.guild.trigger;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;

/**
 * 以弹窗展示的引导步骤：弹窗参数带上引导类型，弹窗关闭后由子类决定是否结束
 */
public abstract class DialogGuildStep<D extends CommonDialog> implements GuildStep, DialogFragmentInterface.OnDialogClickListener {

    protected final int guildType;
    protected D dialog;
    protected boolean finished;

    protected DialogGuildStep(int guildType) {
        this.guildType = guildType;
    }

    /** 新建弹窗, 可向其参数中添加内容 */
    protected abstract D newDialog(Bundle args);

    @Override
    public boolean isReady() {
        return !finished;
    }

    @Override
    public void show(FragmentActivity host, GuildHost guildHost) {
        Bundle args = new Bundle();
        args.putInt("GuildType", guildType);
        // newDialog runs before setArguments, so anything a subclass puts into args reaches the
        // dialog in the same bundle.
        dialog = newDialog(args);
        dialog.setArguments(args);
        dialog.setOnDialogClickListener(this);
        dialog.show(host);
    }

    @Override
    public void onDialogClick(CommonDialog dialog, View view, int which) {
    }
}

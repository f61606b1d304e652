/*
 * View contract that displays an integer guild type and exposes its hosting FragmentActivity.
 */
package com.hd.wallpaper.backgrounds.guild.view;

import androidx.fragment.app.FragmentActivity;

import com.torvetec.module.framework.base.view.BaseView;

public interface GuildView extends BaseView {

    void showGuildType(int type);

    FragmentActivity getActivity();
}

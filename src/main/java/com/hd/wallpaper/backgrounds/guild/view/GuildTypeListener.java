/*
 * Presenter contract that receives a change of the integer guild type.
 */
package com.hd.wallpaper.backgrounds.guild.view;

import com.torvetec.module.framework.base.presenter.BasePresenter2;

public interface GuildTypeListener extends BasePresenter2 {

    void onGuildTypeChanged(int type);
}

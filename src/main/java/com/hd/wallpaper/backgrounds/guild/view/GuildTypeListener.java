package com.hd.wallpaper.backgrounds.guild.view;

import com.torvetec.module.framework.base.presenter.BasePresenter;

public interface GuildTypeListener extends BasePresenter {

    /**
     * Receives the new guide type as an int code.
     */
    void onGuildTypeChanged(int type);
}

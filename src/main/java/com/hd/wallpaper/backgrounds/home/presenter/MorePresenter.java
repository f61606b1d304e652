/*
 * Fills the More screen on start: the update red point follows VersionPrefs.hasNewVersion, and the
 * my-like entry is always made visible.
 */
package com.hd.wallpaper.backgrounds.home.presenter;

import com.hd.wallpaper.backgrounds.home.view.more.MoreFragment;
import com.hd.wallpaper.backgrounds.version.VersionPrefs;
import com.torvetec.module.common.base.presenter.CommonPresenter;

public class MorePresenter extends CommonPresenter<MoreFragment> {

    private boolean initialized = false;

    public MorePresenter(MoreFragment view) {
        super(view);
    }

    @Override
    public void start() {
        showVersion();
        showNewVersionTip();
    }

    @Override
    public void destroy() {
        // Do nothing
    }

    public void showVersion() {

        // A new VersionPrefs is built on each call, so each start reads the currently stored flag.
        VersionPrefs versionPrefs = new VersionPrefs(view.getContext());

        view.setUpdateRedPointVisible(versionPrefs.hasNewVersion());

    }

    public void showNewVersionTip() {
        view.setMyLikeVisible(true);
    }
}

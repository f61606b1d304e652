/*
 * Lazily loaded host fragment with no presenter and no views or listeners of its own. When
 * onLazyLoad runs, it puts a new WallpaperFragment into the wallpaper container.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.wallpaper.main.WallpaperFragment;
import com.torvetec.module.common.base.fragment.CommonLazyFragment;
import com.torvetec.module.framework.base.presenter.BasePresenter2;

public class NewHomeWallpaperFragment extends CommonLazyFragment<BasePresenter2> {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_wallpaper;
    }

    @Override
    public void initBundle(Bundle bundle) {

    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onLazyLoad() {
        // This is the manager this fragment belongs to, not its child manager, so the container
        // must be found through that manager's host. A null manager skips the load.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.wallpaper_container, new WallpaperFragment());
            // Allowing state loss avoids an exception when this runs after state is saved, but the
            // change may then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onVisible() {
    }

    @Override
    public void initListener() {

    }

    @Override
    public BasePresenter2 createPresenter() {
        // No presenter is created for this screen.
        return null;
    }
}

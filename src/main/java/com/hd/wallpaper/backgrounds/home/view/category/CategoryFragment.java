/*
 * Shows an OnlineStreamPage for page id 114943 inside fl_container, padded below the status bar.
 * The fragment listens on the event bus from onCreate to onDestroy. When a CodeEvent with the same
 * id arrives while it is resumed, a one-second timer calls uploadWpF000 on the page. The timer
 * callback runs on an io thread, so it and onDestroy both lock on the fragment before touching
 * streamPage.
 */
package com.hd.wallpaper.backgrounds.home.view.category;

import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.view.CodeEvent;
import com.hd.wallpaper.backgrounds.home.view.OnlineStreamPage;
import com.torvetec.module.common.base.fragment.CommonFragment;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.framework.base.presenter.BasePresenter2;
import com.torvetec.module.framework.util.StatusBarUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryFragment extends CommonFragment {
    private OnlineStreamPage streamPage;

    @Override
    public BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    public void initBundle(Bundle arguments) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventManager.getInstance().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadDataFinished(CodeEvent result) {
        // Events with other codes, or any that arrive while the fragment is not resumed, are
        // ignored.
        if (isResumed() && result.code == 114943) {
            Single.timer(1000L, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe(this::onUploadTimer);
        }
    }

    private void onUploadTimer(Long ignore) throws Exception {
        // Pairs with the lock in onDestroy so the page cannot be destroyed and nulled between the
        // null check and the call.
        synchronized (this) {
            if (streamPage != null) {
                streamPage.uploadWpF000();
            }
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initView() {
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.fl_container);

        streamPage = new OnlineStreamPage(context, 114943);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(streamPage, layoutParams);
        streamPage.setEntrance(2);
        showLoading();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Top padding equals the status bar height so content starts below it; applied only
            // from KitKat up.
            container.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling under the lock makes any later timer callback see null and do nothing.
        synchronized (this) {
            if (streamPage != null) {
                streamPage.destroy();
                streamPage = null;
            }
        }
        // Matches the register call in onCreate.
        EventManager.getInstance().unregister(this);
    }

}

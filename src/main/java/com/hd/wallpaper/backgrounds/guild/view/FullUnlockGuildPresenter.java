/*
 * Handles unlock taps from the full-unlock screen. Each accepted tap unlocks the chosen type
 * through the unlock service, tells the view to show it as unlocked, logs its name and reports an
 * analytics event. Taps within 500 ms of the last accepted tap are dropped. On attach it observes
 * the activity's lifecycle to report a page event.
 */
package com.hd.wallpaper.backgrounds.guild.view;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.hd.wallpaper.backgrounds.guild.analytics.GuildEventParams;
import com.hd.wallpaper.backgrounds.app.GuildTypeNames;
import com.torvetec.module.common.base.presenter.CommonPresenter;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.framework.util.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FullUnlockGuildPresenter extends CommonPresenter<GuildView> implements LifecycleObserver, GuildTypeListener {

    private long lastClickTime = 0;

    private AtomicInteger selectedType = new AtomicInteger(-1);

    private AtomicBoolean isUnlocking = new AtomicBoolean(false);
    private IUnlock unlockService;
    private Handler handler;

    public FullUnlockGuildPresenter(GuildView iView) {
        super(iView);
        unlockService = ServiceRouter.getService(IUnlock.class);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onViewAttached() {
        // A lifecycle observer added late still receives the missed ON_CREATE, so onCreate reports
        // once per attach even when the activity already exists.
        if (view != null && view.getActivity() != null) {
            view.getActivity().getLifecycle().addObserver(this);
        }
    }

    @Override
    public void onViewReleased() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        AnalyticsReporter.report("videoadgift_f000");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    @Override
    public void onGuildTypeChanged(int guildType) {
        if (isDoubleClick()) {
            return;
        }
        selectedType.set(guildType);
        unlockSelected();
    }

    private void unlockSelected() {
        int type = selectedType.get();
        unlockItem(type);
        Logger.info("Guild", "" + GuildTypeNames.nameOf(type));
        view.showGuildType(type);

        AnalyticsReporter.reportWithStrings("videoadgift_unlock_suc", GuildEventParams.forGuildType(type), null, null, null);
    }

    private void unlockItem(int guildType) {
        // -1, the unset value, skips the service call, while unlockSelected still updates the view
        // and reports.
        if (guildType != -1) {
            unlockService.unlock(guildType, 2);
        }
    }

    /**
     * Only accepted clicks move lastClickTime, so a burst is timed from its first click: after one
     * accepted at 1000 ms, a click at 1400 ms is dropped and one at 1600 ms is accepted.
     */
    private boolean isDoubleClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime > 500) {
            lastClickTime = currentTimeMillis;
            return false;
        }
        Logger.info("Guild", "触发点击防抖, 跳过当次点击事件");
        return true;
    }
}

/*
 * Drives the home screen: the constructor records the app launch once per process, and initialize
 * wires the tab model, the shared navigator and the lifecycle observer, then observes the tab list
 * and forwards each emitted list to the view. Entry taps are mapped to navigator enter parameters
 * and reported, and then navigation is handed to the shared PhotoMaskNavigator. The settings tap
 * opens a container activity hosting MoreFragment. Taps and observation do nothing until
 * initialize runs, since model and navigator start null, and release nulls them again so later
 * taps return early.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.home.model.TabModel;
import com.hd.wallpaper.backgrounds.home.model.TabRepository;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeView;
import com.hd.wallpaper.backgrounds.home.view.more.MoreFragment;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.stats.EventReporter;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.statistics.StatisticsEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Presenter for NewHomeView that is also added as a lifecycle observer on the view's activity, so
 * its ON_CREATE handler follows that activity's lifecycle.
 */
@SuppressWarnings("unchecked")
public class NewHomePresenter extends BasePresenter<NewHomeView>
        implements LifecycleObserver, NewHomePresenterContract {

    /**
     * Null until initialize and again after release; observeWallpapers does nothing while it is
     * null.
     */
    private TabRepository model;
    /**
     * Shared singleton navigator; while it is null, onEntryClicked returns before reporting
     * anything.
     */
    private PhotoMaskNavigator navigator;

    public NewHomePresenter(NewHomeView mDataView) {
        super(mDataView);
        // Runs in the constructor, so getActivity must already return a non-null activity here;
        // the tracker ignores every call after the first in the process.
        LaunchTracker.recordLaunch(mDataView.getActivity());
    }

    /**
     * Because initialize adds this observer with addObserver, the lifecycle replays ON_CREATE to
     * it even if the activity is already created, so the entry event is still reported.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // 进入，上传主界面统计事件
        HandlerUtils.post(view.getActivity(), NewHomePresenter::trackStatEvent);
    }

    private static void trackStatEvent() {
        AnalyticsReporter.reportByName("main_f000");
    }

    @Override
    public void initialize() {
        // Order matters: model must exist before observeWallpapers runs, and the addObserver call
        // below is what triggers onCreate.
        model = new TabModel(getContext());
        navigator = PhotoMaskNavigator.getInstance();
        view.getActivity().getLifecycle().addObserver(this);
        LogUtils.i("NewHomePresenter", "获取主界面入口数据");
        observeWallpapers();
        HomeInitializer.preloadPages(getContext());
        AnalyticsReporter.reportNextDayEnter();
    }

    @Override
    public void release() {
        model = null;
        navigator = null;
        // Clears the unlock service's state as well as dropping model and navigator, so a later
        // entry tap needs a fresh initialize.
        ServiceRouter.getService(IUnlock.class).clear();
    }


    /**
     * Kept across calls so observeWallpapers reuses one observer instance instead of attaching a
     * new one each time.
     */
    private Observer<List<Integer>> dataObserver;

    /**
     * Subscribes the view to the model's tab list, bound to the activity's lifecycle so updates
     * stop when it is destroyed.
     */
    public void observeWallpapers() {
        if (model != null) {
            final LiveData<List<Integer>> data = model.getTabs();
            if (dataObserver == null) {
                dataObserver = (data1) -> showHomeItems(data1);
            } else {
                // Detaching the existing observer before observing again keeps LiveData from
                // rejecting an observer already bound to a different lifecycle owner.
                data.removeObserver(dataObserver);
            }
            data.observe(view.getActivity(), dataObserver);
        }
    }

    /**
     * 显示加载完成的内容
     * @param data 主界面控件数据
     */
    private void showHomeItems(List data) {
        // The view may be gone when a late emission arrives, so the list is dropped instead of
        // dereferencing null.
        if (view != null) {
            view.showEntrances(data);
        }
    }


    @Override
    public void onEntryClicked(int unlockType) {
        // Not initialized or already released: the tap is ignored.
        if (navigator == null) {
            return;
        }
        FragmentActivity activity = view.getActivity();
        // Fails fast with a descriptive NullPointerException instead of passing a null activity
        // into the event builder and the navigator.
        Objects.requireNonNull(activity, "NewHomePresenter : " +
                "INewHomeView.getActivity() return null");

        // 上传首界面入口点击
        EventReporter.upload(new StatisticsEvent.EventBuilder(activity, "home_click")
                .fourthParam("")
                .secondParam(toStatSuffix(unlockType))
                .setRemark("").build());

        // Each case sets the navigator's enterFrom and autoEnterTo pair and picks the event name;
        // for example, type 3 sets (8, 5), which the navigator routes straight to the wallpaper
        // screen, and then main_wp_a000 is reported.
        String entryEvent; // 入口到入口点击自定义事件的ID映射
        switch (unlockType) {
            case 0:
                navigator.setEnterParams(2, 2);
                entryEvent = "main_old_a000";
                break;
            case 1:
                navigator.setEnterParams(4, 4);
                entryEvent = "main_cut_a000";
                break;
            case 2:
                navigator.setEnterParams(1, 1);
                entryEvent = "main_cart_a000";
                break;
            case 3:
                navigator.setEnterParams(8, 5);
                entryEvent = "main_wp_a000";
                break;
            case 4:
                navigator.setEnterParams(3, 6);
                entryEvent = "main_young_a000";
                break;
            case 5:
                navigator.setEnterParams(5, 7);
                entryEvent = "main_callshow_a000";
                break;
            case 6:
                navigator.setEnterParams(6, 8);
                entryEvent = "main_hair_a000";
                break;
            case 7:
                navigator.setEnterParams(7, 9);
                entryEvent = "main_gender_a000";
                break;
            default:
                // Unknown types have already sent home_click above, but they neither navigate nor
                // send an entry event.
                return;
        }

        // Must follow setEnterParams, because the navigator reads the values just stored.
        navigator.navigate(activity, true, true);
        AnalyticsReporter.reportByName(entryEvent);
    }

    @Override
    public void onMoreClicked() {
        // 启动主界面的ActivityContainer, 并跳转到"更多界面"Fragment
        Bundle bundle = new Bundle();
        // The container activity reads the fragment class name and the title from these keys to
        // decide what to show.
        bundle.putString("fragment_class",
                MoreFragment.class.getName());
        bundle.putString("title", getContext().getString(R.string.setting_title));
        ServiceRouter.navigate("/main",
                "/containerActivity", bundle);
        AnalyticsReporter.reportByName("main_set_a000");
    }

    /**
     * Maps an entry type to the second parameter of the home_click event: for example, 2 gives "4"
     * and 4 gives "2", while 1, 3, 5 and any other value give an empty string.
     */
    private String toStatSuffix(int channelId) {
        String id;
        switch (channelId) {
            case 0:
                id = "1";
                break;

            case 2:
                id = "4";
                break;

            case 4:
                id = "2";
                break;

            case 6:
                id = "3";
                break;

            case 7:
                id = "5";
                break;
            default:
                id = "";
                break;
        }
        return id;
    }

    /**
     * Counts app launches in shared preferences and, only once per process thanks to the static
     * flag, reports when the second launch falls on the install day.
     */
    private static final class LaunchTracker { // 安装当日第2次启动时上传事件

        private static final AtomicBoolean launchChecked = new AtomicBoolean(false);

        private static void recordLaunch(Context context) {
            // compareAndSet lets exactly one caller through even if several presenters are
            // created, so each process counts at most one launch.
            if (!launchChecked.compareAndSet(false, true)) {
                return;
            }
            context = context.getApplicationContext();
            StartCountStore store = new StartCountStore(context);
            // 启动次数排除当次(后)
            final int count = store.getLaunchCount();
            LogUtils.i("NewHomePresenter", "应用已启动次数: " + (count + 1));
            if (count == 1) {
                final long now = System.currentTimeMillis();
                long installTime;
                try {
                    installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                } catch (Exception e) {
                    LogUtils.i("NewHomePresenter", "获取安装日期失败");
                    store.incrementLaunchCount();
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(now));
                // The year and the day of year are compared, using the default calendar.
                final int currentYear = calendar.get(Calendar.YEAR);
                final int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                calendar.setTime(new Date(installTime));
                final int installYear = calendar.get(Calendar.YEAR);
                final int installDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                LogUtils.i("NewHomePresenter",
                        "应用安装日 : " + installDayOfYear + " | 当次启动日 : " + currentDayOfYear);
                // Both year and day-of-year must match; comparing only the day would treat the
                // same date a year later as the install day.
                if (currentYear == installYear && currentDayOfYear == installDayOfYear) {
                    // 安装当日内应用被打开2次, 上传该事件
                    LogUtils.i("NewHomePresenter", "上传统计 : 安装日内, 应用被打开2次");
                    AnalyticsReporter.reportByName("main_nexttime_f000");
                }
            }
            // Every path past the flag adds one, either here or in the catch branch.
            store.incrementLaunchCount();
        }
    }
    
    /**
     * Thin wrapper over a private preference file named StartCount that holds one integer under
     * the key count, defaulting to 0.
     */
    private static class StartCountStore extends SharedPrefModel {

        StartCountStore(Context context) {
            super(context, "StartCount", Context.MODE_PRIVATE);
        }

        int getLaunchCount() {
            return getInt("count", 0);
        }

        /**
         * Reads and then writes the stored value, so each call raises it by one from what is
         * currently stored.
         */
        void incrementLaunchCount() {
            putInt("count", getLaunchCount() + 1);
        }
    }
}

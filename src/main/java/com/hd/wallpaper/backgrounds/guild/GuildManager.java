/*
 * Runs a queue of three guide steps for one host activity and shows them one at a time on the main
 * thread. Each check is one shared Runnable posted to a main-looper Handler. It is triggered by
 * setGuides, by every onStart, and by the static LiveData that notifyGuideShown posts to, which
 * every live manager observes. A check walks the queue in order and hands the activity to the
 * first ready step only. The manager follows the activity's lifecycle: pause cancels pending
 * checks and destroy releases every reference.
 */
package com.hd.wallpaper.backgrounds.guild;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.guild.trigger.GuildHost;
import com.hd.wallpaper.backgrounds.guild.trigger.GuildState;
import com.hd.wallpaper.backgrounds.guild.trigger.GuildStep;
import com.hd.wallpaper.backgrounds.home.presenter.home.PhotoMaskNavigator;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class GuildManager implements LifecycleObserver, GuildHost {

    // 是否为首次 onStart
    private boolean firstStart = true;

    private final ArrayList<GuildStep> guideQueue = new ArrayList<>();

    private GuildStep primaryGuide, secondaryGuide,tertiaryGuide;

    private PhotoMaskNavigator homePresenterView;

    private final AtomicBoolean started = new AtomicBoolean(false);

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks can drop a pending check before a new one is posted.
     */
    private final Runnable checkRunnable = this::onCheckGuide;

    /**
     * Static and keeps its last value, so a newly created manager's observer also receives an
     * earlier post once its activity is started, which queues a check.
     */
    private static final MutableLiveData<Boolean> guildShownLiveData = new MutableLiveData<>();

    private void onCheckGuide() {
        started.set(false);

        showNextGuide();
    }

    private void showNextGuide() {
        FragmentActivity activity = this.activity;
        // Only a resumed activity gets a guide; otherwise the check ends and waits for the next
        // trigger.
        if(activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            LogUtils.i("Guild", "尝试展示下一个引导");

            for (GuildStep step : guideQueue) {
                if(!step.isReady()) {
                    continue;
                }

                if(step.canShow()) {
                    step.show(activity, this);
                }
                // The first ready step ends the loop even when its canShow is false, so later
                // steps wait until it stops being ready.
                return;
            }
        }
    }

    // 宿主页面
    private FragmentActivity activity;


    public GuildManager(FragmentActivity activity) {
        this.activity = activity;
        activity.getLifecycle().addObserver(this);
        // 引导目标布局完成或一个引导结束时，检查下一个引导
        guildShownLiveData.observe(activity, shown -> {
            handler.removeCallbacks(checkRunnable);
            handler.post(checkRunnable);
        });
    }

    /**
     * 按顺序排队三个引导
     */
    public void setGuides(GuildStep primary, GuildStep secondary, GuildStep tertiary) {
        primaryGuide = primary;
        secondaryGuide = secondary;
        tertiaryGuide = tertiary;
        guideQueue.clear();
        guideQueue.add(primary);
        guideQueue.add(secondary);
        guideQueue.add(tertiary);
        handler.removeCallbacks(checkRunnable);
        handler.post(checkRunnable);
    }

    public static void notifyGuideShown() {
        guildShownLiveData.postValue(true);
    }

    /**
     * Writes the shared counters in GuildState; nothing here resets them.
     */
    public static void recordGuideShown(int lastGuildType) {
        GuildState.shownCount++;
        GuildState.lastGuildType = lastGuildType;
    }

    /**
     * After this the activity field is null, so a check still queued finds no activity and shows
     * nothing.
     */
    public void release() {
        homePresenterView = null;
        primaryGuide = null;
        secondaryGuide = null;
        tertiaryGuide = null;
        guideQueue.clear();

        activity.getLifecycle().removeObserver(this);
        guildShownLiveData.removeObservers(activity);
        activity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        started.set(true);

        // On the first start a showable primary guide is checked at once; every other start waits
        // 500 ms before checking.
        if(firstStart) {
            firstStart = false;

            // 首次启动时如果第一个引导可以展示，立即检查
            if (primaryGuide != null && primaryGuide.canShow()){
                handler.removeCallbacks(checkRunnable);
                handler.post(checkRunnable);
                return;
            }
        }

        handler.postDelayed(checkRunnable, 500);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        started.set(false);
        handler.removeCallbacks(checkRunnable);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        release();
    }
}

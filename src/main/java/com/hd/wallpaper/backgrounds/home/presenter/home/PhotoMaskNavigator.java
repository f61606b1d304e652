/*
 * Routes home-screen entry taps to the target feature, and chains the photo picker into the photo
 * editor through activity results. A caller first stores enterFrom and autoEnterTo with
 * setEnterParams. navigate then obtains the activity's MaskFragment, registers this singleton as
 * its result listener and branches on autoEnterTo: figure edit, the wallpaper container, or the
 * photo picker. Results with request code 679 open the editor with the picked image, and a
 * canceled 680 result carrying an error flag reopens the picker. Because the fields live on one
 * shared instance, each navigation sees the parameters most recently set.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.app.GuildTypeNames;
import com.hd.wallpaper.backgrounds.guild.GuildManager;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.hd.wallpaper.backgrounds.other.MaskFragment;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.util.ClickUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 首界面的图片蒙版跳转至图片选取, 编辑操作的控制器
 */
public class PhotoMaskNavigator implements MaskFragment.ActivityResultListener {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile PhotoMaskNavigator instance;

    private IVipService vipService;
    private IUnlock unlockService;

    /**
     * When set, the next jumpToTarget performs a pre-unlock for the current target and clears the
     * flag.
     */
    private boolean pendingUnlock = false;
    private int enterFrom;
    /**
     * Target marker that decides the branch in jumpToTarget, the picker options and the unlock
     * type; it is read again when picker and editor results return.
     */
    private int autoEnterTo;
    /**
     * Set by each navigate call and read by openPhotoPicker, including when the picker is reopened
     * after an editor error.
     */
    private boolean albumFirst;

    /**
     * Guards the ad-failure message, so its toast and navigation happen only when the flag flips
     * from true to false.
     */
    private AtomicBoolean adPlaying = new AtomicBoolean(false);
    private Handler messageHandler;

    /**
     * Weak so that this long-lived singleton does not keep the fragment, and with it the activity,
     * from being collected.
     */
    private WeakReference<MaskFragment> maskFragmentRef;

    private PhotoMaskNavigator() {
        vipService = ServiceRouter.getService(IVipService.class);
        unlockService = ServiceRouter.getService(IUnlock.class);
        // 广告响应消息处理
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!(msg.obj instanceof WeakReference)) {
                    return;
                }
                Object ref = ((WeakReference) msg.obj).get();
                if (!(ref instanceof Fragment)) {
                    return;
                }
                Fragment fragment = ((Fragment) ref);
                final Context context = fragment.getContext();
                if (context == null) {
                    return;
                }
                switch (msg.what) {
                    // Ad finished: navigation continues to the stored target.
                    case 1: // 广告播放成功
                        LogUtils.i(PhotoMaskNavigator.TAG, "跳转: 广告播放成功");
                        resumeNavigation(fragment);
                        break;

                    case 2: // 广告播放失败
                        // A failure that arrives while no ad is marked as playing is dropped, so a
                        // duplicate failure cannot navigate twice.
                        if (!adPlaying.compareAndSet(true, false)) {
                            return;
                        }
                        Toast.makeText(context, R.string.video_ad_prepare_failed,
                                Toast.LENGTH_SHORT).show();
                        LogUtils.e(PhotoMaskNavigator.TAG,
                                "跳转: 广告播放失败, 等待超时");
                        // Even on failure, the user proceeds to the target after the toast.
                        resumeNavigation(fragment);
                        break;
                }
            }
        };
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside stops two threads from both constructing one.
     */
    public static PhotoMaskNavigator getInstance() {
        if (instance == null) {
            synchronized (PhotoMaskNavigator.class) {
                if (instance == null) {
                    instance = new PhotoMaskNavigator();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Picker result: with RESULT_OK and a uri extra, the editor is opened from the same
            // MaskFragment; an OK result without data or uri just returns.
            case 679: // 图片选取返回
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri selectUri = data.getParcelableExtra("uri_image");
                        if (selectUri != null) {
                            final MaskFragment maskFragment =
                                    getMaskFragment();
                            if (maskFragment != null) {
                                openPhotoEditor(maskFragment, selectUri);
                            }
                        }
                    }
                    return;
                }
                // 当选取图片返回失败时, 释放预解锁事件
                unlockService.cancelPreUnlock(2, 1, 5, 7, 8);
                return;

            case 680: // 图片编辑返回
                // Editor result: only a canceled result with error_bool set to true reopens the
                // picker; any other result ends the flow here.
                if (resultCode != Activity.RESULT_CANCELED) {
                    return;
                }
                if (data == null || !data.getBooleanExtra(
                        "error_bool", false)) {
                    return;
                }
                // The fragment may have been collected since the editor opened, in which case
                // nothing is reopened.
                final MaskFragment maskFragment = getMaskFragment();
                if (maskFragment != null) {
                    openPhotoPicker(maskFragment);
                }
                return;

        }
    }

    /**
     * @param enterFrom 模块入口ID
     * @param autoEnterTo 跳转目标标记
     */
    public void setEnterParams(int enterFrom, int autoEnterTo) {
        // Kept until the next call; both navigate and the later result handling read these values.
        this.enterFrom = enterFrom;
        this.autoEnterTo = autoEnterTo;
    }

    /**
     * Does nothing when the fragment is detached and has no activity.
     */
    public void navigateFromFragment(Fragment fragment,
                                     boolean browseAlbum, boolean shouldUnlock) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            navigate(activity, browseAlbum, shouldUnlock);
        }
    }

    /**
     * @param browseAlbum 以相册浏览模式打开
     */
    public void navigate(FragmentActivity activity,
                         boolean browseAlbum, boolean shouldUnlock) {
        // Debounce: a tap too soon after the previous one is rejected before any state changes.
        if (!ClickUtils.isClickAllowed()) {
            LogUtils.e(PhotoMaskNavigator.TAG,
                    "跳转: 跳转失败 (按键防抖)");
            return;
        }
        albumFirst = browseAlbum;
        LogUtils.i(PhotoMaskNavigator.TAG, "跳转: 直接跳转");
        // The fragment is created and registered as the listener before jumpToTarget, so picker
        // results come back to onResult.
        jumpToTarget(createMaskFragment(activity));
    }

    /**
     * Maps autoEnterTo to the unlock type used for guide records and pre-unlocks: for example, 5
     * gives 4 and 8 gives 7, while 3 and other unmapped values give -1.
     */
    private int toUnlockType() {
        switch (autoEnterTo) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 7;
            case 9:
                return 8;
            default:
                return -1;
        }
    }

    private void jumpToTarget(Fragment fragment) {
        // Runs before navigating so the unlock is in place when the target screen opens.
        applyPendingUnlock(); // 执行预解锁
        switch (autoEnterTo) {
            case 4:
                LogUtils.i(PhotoMaskNavigator.TAG, "跳转: 跳转到抠图");
                ServiceRouter.navigate("/figureedit", "/figureEditActivity");
                GuildManager.recordGuideShown(3);
                return;

            case 5: // 直接进壁纸
                LogUtils.i(PhotoMaskNavigator.TAG, "跳转: 跳转到壁纸");
                Bundle bundle = new Bundle();
                bundle.putString("fragment_class",
                        RecommendFragment.class.getName());
                // getString needs an attached fragment, so the title is left out rather than
                // failing when the fragment is detached.
                if (fragment.getContext() != null) {
                    bundle.putString("title", fragment.getString(R.string.function_wallpaper));
                }
                ServiceRouter.navigate("/main",
                        "/containerActivity", bundle);
                GuildManager.recordGuideShown(4);
                return;

            case 1:
            case 2:
            case 6:
            case 8:
            // These targets need an input photo first, so they go through the picker and then the
            // editor.
            case 9: // 需要先选取图片的功能
                LogUtils.i(PhotoMaskNavigator.TAG,
                        "跳转: 跳转到图片选择器, 优先展示相册: " + albumFirst);
                openPhotoPicker(fragment);
                return;

            // Other values, such as 3 and 7, leave without navigating.
            default:
                return;
        }
    }

    private void openPhotoPicker(Fragment fragment) {
        final Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        try {
            // albumFirst picks the album route over the camera route.
            Postcard postcard = ServiceRouter.build("/photopick",
                    albumFirst ? "/photopickAlbum" : "/photopickCamera");
            Resources resources = context.getResources();
            switch (autoEnterTo) {

                // Each supported target gets its own title and turns on crop and scan.
                case 1:
                    postcard.withString("photopick_title",
                            resources.getString(R.string.pick_title_filter_photo));
                    postcard.withBoolean("photopick_crop_enable", true);
                    postcard.withBoolean("photopick_scan_enable", true);
                    break;

                case 6:
                    postcard.withString("photopick_title",
                            resources.getString(R.string.pick_title_child_photo));
                    postcard.withBoolean("photopick_crop_enable", true);
                    postcard.withBoolean("photopick_scan_enable", true);
                    break;

                case 9:
                    postcard.withString("photopick_title",
                            resources.getString(R.string.pick_title_gender_change));
                    postcard.withBoolean("photopick_crop_enable", true);
                    postcard.withBoolean("photopick_scan_enable", true);
                    break;

                case 8:
                    postcard.withString("photopick_title",
                            resources.getString(R.string.pick_title_hair_change));
                    postcard.withBoolean("photopick_crop_enable", true);
                    postcard.withBoolean("photopick_scan_enable", true);
                    break;

                case 2:
                    postcard.withString("photopick_title",
                            resources.getString(R.string.pick_title_old_photo));
                    postcard.withBoolean("photopick_crop_enable", true);
                    postcard.withBoolean("photopick_scan_enable", true);
                    break;

                default:
                    // Unsupported targets return before any activity is started or any guide is
                    // recorded.
                    return;
            }
            // Resolves the route's destination class so an explicit intent can be started from the
            // fragment, which sends the result back to this listener under 679.
            LogisticsCenter.completion(postcard);
            Intent intent = new Intent(context, postcard.getDestination());
            intent.putExtras(postcard.getExtras());
            fragment.startActivityForResult(intent, 679);
            // Recorded only after the picker starts; for example, autoEnterTo 1 records unlock
            // type 2. An exception above skips it.
            GuildManager.recordGuideShown(toUnlockType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point used after an ad callback; it reruns jumpToTarget with the stored target.
     */
    private void resumeNavigation(Fragment fragment) {
        jumpToTarget(fragment);
    }

    private void openPhotoEditor(MaskFragment maskFragment, Uri selectUri) {
        try {
            Postcard postcard = ServiceRouter.build("/photoedit", "/photoEditActivity");
            postcard.withParcelable("uri_image", selectUri);
            // Passes the stored entry and target so the editor knows where it came from; if
            // setEnterParams was called again in between, the newer values are sent.
            postcard.withInt("enter_from", enterFrom);
            postcard.withInt("auto_enter_to", autoEnterTo);
            startActivityForResult(maskFragment, postcard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startActivityForResult(MaskFragment fragment, Postcard postcard) {
        LogisticsCenter.completion(postcard);
        Context context = fragment.getContext();
        Intent intent = new Intent(context, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        // Request code 680 routes the editor's result to the matching branch in onResult.
        fragment.startActivityForResult(intent, 680);
    }

    private MaskFragment createMaskFragment(FragmentActivity activity) {
        // Obtains the activity's MaskFragment through getOrCreate and points its listener and the
        // weak reference at it, replacing any earlier ones.
        MaskFragment maskFragment = MaskFragment.getOrCreate(activity);
        maskFragment.setListener(this);
        maskFragmentRef = new WeakReference<>(maskFragment);
        return maskFragment;
    }

    private MaskFragment getMaskFragment() {
        if (maskFragmentRef != null) {
            MaskFragment maskFragment = maskFragmentRef.get();
            if (maskFragment != null) {
                return maskFragment;
            }
            // Once the fragment has been collected, the stale reference is dropped so later calls
            // return null straight away.
            maskFragmentRef.clear();
            maskFragmentRef = null;
        }
        return null;
    }

    private void applyPendingUnlock() { // 是否有未执行的解锁操作
        if (pendingUnlock) {
            // Cleared first so the pre-unlock runs at most once each time the flag is set.
            pendingUnlock = false;
            // Only targets 1, 2, 4, 6, 8 and 9 are pre-unlocked: for example, 8 maps to type 7 and
            // calls preUnlock(7, 1), while 5 does nothing.
            switch (autoEnterTo) {
                case 1:
                case 2:
                case 4:
                case 6:
                case 8:
                case 9:
                    int unlockType = toUnlockType();
                    LogUtils.i(PhotoMaskNavigator.TAG,
                            "执行预解锁: " + GuildTypeNames.nameOf(unlockType));
                    unlockService.preUnlock(unlockType, 1);
                    break;
            }
        }
    }

    private static final String TAG = "HomeToPhotoMask";
}

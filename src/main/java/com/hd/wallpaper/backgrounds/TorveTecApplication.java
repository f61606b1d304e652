/*
 * Serves as the app's Application: it installs MultiDex, hooks the process lifecycle observer and
 * sets up the ad module with the home activity. The remaining setup waits until
 * isCanInitSdkLiveData emits true. That setup then runs helper, SDK, ad and purchase
 * initialisation in order, marks the lifecycle manager ready and registers the home/menu receiver.
 * It also schedules a config refresh and log check at 1 s and a likes upload at 8 s, then removes
 * its observer so it runs once.
 */
package com.hd.wallpaper.backgrounds;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.multidex.MultiDex;

import com.cs.bd.commerce.util.io.FileUtil;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.purchase.framework.PurchaseManager;
import com.hd.wallpaper.backgrounds.app.AppInitializer;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.torvetec.module.ad.AdEntry;
import com.torvetec.module.ad.AdRevenueTracker;
import com.torvetec.module.common.AppHelper;
import com.torvetec.module.common.CommonApplication;
import com.torvetec.module.common.InternalSdkHelper;
import com.torvetec.module.common.stats.EventReporter;
import com.torvetec.module.common.util.crypto.CryptoUtils;
import com.torvetec.module.framework.base.BaseApplication;
import com.torvetec.module.framework.statistics.StatisticsEvent.EventBuilder;
import com.torvetec.module.framework.statistics.StatisticsManager;
import com.torvetec.module.framework.thread.TaskExecutor;
import com.torvetec.module.framework.util.log.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * 壁纸app入口类
 */
public class TorveTecApplication extends CommonApplication {

    public static boolean sIsHotStart = false;

    public InternalSdkHelper internalSdkHelper;

    public static long sStartTime;

    {

        // The instance initializer runs before the constructor body, so the helper is set before
        // attachBaseContext and onCreate.
        internalSdkHelper = InternalSdkHelper.getInstance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex is installed in attachBaseContext so classes from secondary dex files can load
        // before onCreate.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        sStartTime = System.currentTimeMillis();
        // The observer is added now, but start events are held back until markSdkReady is called
        // later in the SDK callback.
        registerActivityCallbacks();
        ArrayList list = new ArrayList<>();
        list.add(NewHomeActivity.class);
        AdEntry.INSTANCE.init(this,list);
        // observeForever stays active regardless of lifecycle; a false value only logs and keeps
        // waiting.
        isCanInitSdkLiveData.observeForever(new Observer() {
            @Override
            public void onChanged(Object o) {
                onSdkAvailable((Boolean) o);
            }

            public void onSdkAvailable(Boolean value) {
                Logger.log("InternalSdkHelper", "[是否可加载Sdk]：" + value);
                if (value) {
                    //初始化AppHelper
                    AppHelper.INSTANCE.init();
                    AppHelper.INSTANCE.recordLaunch();
                    TorveTecApplication.this.initProcessInfo();
                    TorveTecApplication.this.internalSdkHelper.init(isMainProcess(), BaseApplication.getApplication());
                    AppInitializer.init(BaseApplication.getApplication());
                    AdEntry.INSTANCE.onUserAgreed();
                    // Maps the nine callback arguments onto event fields; revenue is sent as the
                    // remark.
                    AdEntry.INSTANCE.setUploader((reqId, type, viewId, adUnitId, pkgName, sortId, level, revenue, pctId) -> {
                        EventReporter.report(new EventBuilder(TorveTecApplication.this, reqId)
                                .firstParam(type)
                                .secondParam(viewId)
                                .thirdParam(adUnitId)
                                .fourthParam(pkgName)
                                .sortId(sortId)
                                .level(level)
                                .setRemark(revenue)
                                .pctId(pctId)
                                .build());
                    });
                    // The method reference binds the current PurchaseManager.instance, and isReady
                    // is evaluated only when the ad module calls it.
                    AdEntry.INSTANCE.startCountdownStrategy(PurchaseManager.instance::isReady);
                    AdRevenueTracker.INSTANCE.enableBuyChannel();
                    // Once this runs, later returns from the background report app_start.
                    TorveTecApplicationLifecycleManager.getInstance().markSdkReady();
                    registerHomeMenuBtnListener();
                    PurchaseManager.instance.reset();
                    //任务延迟去做
                    doDelayOperation();
                    Logger.log("InternalSdkHelper", "[Observer] 通过隐私检测，移除LiveData监听");
                    // Here this is the anonymous observer, so only this observer is removed and
                    // the setup above runs at most once.
                    CommonApplication.isCanInitSdkLiveData.removeObserver(this);
                }
            }

        });
    }

    private void registerHomeMenuBtnListener() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The flag overload exists from API 33 and keeps the receiver from being exported.
            // Each call registers a new receiver, which the single run above limits to one.
            registerReceiver(new HomeMenuBtnListener(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new HomeMenuBtnListener(), filter);
        }
    }

    private void registerActivityCallbacks() {
        TorveTecApplicationLifecycleManager.getInstance().register(this);
    }

    private void doDelayOperation() {
        TaskExecutor scheduler = TaskExecutor.getInstance();
        // Runs 1000 ms after setup on the shared TaskExecutor.
        scheduler.postDelayed(() -> {
            // 到期时重新拉取dialog配置
            new DialogModelProvider(TorveTecApplication.this).refreshIfDue();
            // 开启日志判断
            trySwitchOnLog();
        }, 1000);

        scheduler.postDelayed(() -> uploadWallpaperStatistic(), 8000);
    }

    private void trySwitchOnLog() {
        // mIsDebug comes from the superclass; debug builds return here.
        if (mIsDebug) {
            return;
        }

        File externalFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            externalFile = getExternalFilesDir("");
        } else {
            externalFile = getExternalFilesDir(Environment.MEDIA_MOUNTED);
        }
        if (externalFile == null)
            return;
        String path = externalFile.getAbsolutePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Reads the "log_switch" file from the app's external files directory.
        String logContent = FileUtil.readFileToString(path + File.separator + "log_switch");
        if (TextUtils.isEmpty(logContent)) {
            return;
        }

        boolean isValid;
        try {
            // The file must hold two parts separated by "/". Their encrypt result is compared with
            // the fixed string, and a missing part throws inside the try, leaving isValid false.
            isValid = TextUtils.equals("E6D45575FD75B1DEDB4BAF730828390E",
                    CryptoUtils.encrypt(logContent.split("/")[0], logContent.split("/")[1]));
        } catch (Exception e) {
            e.printStackTrace();
            isValid = false;
        }

        // Only a match turns on Logger output and statistics debug mode.
        if (isValid) {
            // 开启日志输出
            Logger.setEnabled(true);

            StatisticsManager.setDebug(true);
        }
    }

    /**
     * Runs 8 s after SDK init and only calls WallpaperFiles.uploadPendingLikes.
     */
    private void uploadWallpaperStatistic() {
        WallpaperFiles.uploadPendingLikes(this);
    }
}

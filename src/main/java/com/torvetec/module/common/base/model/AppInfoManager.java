/*
 * Process-wide singleton that records install and launch facts and caches purchase-channel data,
 * on top of a SharedPrefModel store named torvetec_app_info. The constructor reads the stored
 * first launch time and version code and queues any values that need saving. It then reads install
 * and update times from PackageManager and loads channel data from BuyChannelProxy. The queued
 * writes run on an RxJava io thread, so construction does not wait for them. Getters return values
 * fixed at construction, except the channel fields, which refreshChannel reloads.
 */
package com.torvetec.module.common.base.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cs.bd.commerce.util.AppUtils;
import com.torvetec.module.common.ChannelConfig;
import com.torvetec.module.common.buychannel.BuyChannelProxy;
import com.torvetec.module.framework.base.BaseApplication;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.base.model.local.sp.SpValueBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * app信息管理
 */
public class AppInfoManager extends SharedPrefModel {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AppInfoManager sInstance;

    private final Context context = BaseApplication.getApplication();

    /**
     * 首次启动时间
     */
    private long firstLaunchTime;
    /**
     * 首次安装时间
     */
    private long firstInstallTime;
    /**
     * 是否经历过覆盖更新
     */
    private boolean hasBeenUpdated;

    private String channel;
    private Integer channelCode;
    private Boolean channelFlag;



    protected AppInfoManager() {
        super(BaseApplication.getApplication(), SHARED_NAME, SHARED_VERSION);

        List<SpValueBean> pending = new ArrayList<>();
        // 0 means nothing has been stored yet. The current time then becomes the first launch time
        // and is queued for saving; later launches read the saved value.
        firstLaunchTime = getLong(KEY_FIRST_LAUNCH_TIME, 0L);
        if (firstLaunchTime == 0) {
            firstLaunchTime = System.currentTimeMillis();
            pending.add(new SpValueBean(KEY_FIRST_LAUNCH_TIME, firstLaunchTime, SpValueBean.ValueType.LONG));
        }

        // 版本
        int lastVersionCode = getInt(KEY_CURRENT_VERSION_CODE, 0);
        int currentVersionCode = AppUtils.getAppVersionCode(context);
        // On a version change, the previous code is saved as the last version and the installed
        // one becomes current. For example, stored 12 with 13 installed queues last=12,
        // current=13; on a first run the stored value is 0, so last becomes 0.
        if (lastVersionCode != currentVersionCode) {
            pending.add(new SpValueBean(KEY_LAST_VERSION_CODE, lastVersionCode, SpValueBean.ValueType.INTEGER));
            pending.add(new SpValueBean(KEY_CURRENT_VERSION_CODE, currentVersionCode, SpValueBean.ValueType.INTEGER));
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
            // Different first-install and last-update times mean the package was updated over an
            // existing install. If the lookup throws, the install time falls back to now and no
            // update is assumed.
            hasBeenUpdated = packageInfo.firstInstallTime != packageInfo.lastUpdateTime;
        } catch (Exception e) {
            firstInstallTime = System.currentTimeMillis();
            hasBeenUpdated = false;
        }

        // putValues runs on Schedulers.io(). The subscription ignores the outcome, and the
        // Observable completes after the single batch write.
        if (pending.size() > 0) {
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) {
                    putValues(pending);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }

        loadChannelInfo();
    }

    public static AppInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (ChannelConfig.class) {
                if (sInstance == null) {
                    sInstance = new AppInfoManager();
                }
            }
        }
        return sInstance;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public boolean isUpdated() {
        return hasBeenUpdated;
    }

    /**
     * @return true if the app was installed less than 8 hours ago and has never been updated
     */
    public boolean isFreshInstall() {
        // 28800000 ms = 8 × 60 × 60 × 1000. For example, an install 3 hours ago that was never
        // updated gives true. Because of abs, a clock set up to 8 hours before the install time
        // also counts as fresh.
        return Math.abs(System.currentTimeMillis() - firstInstallTime) < 28800000L // 距离首次安装的时间(8小时)
                && !isUpdated();
    }

    private void loadChannelInfo() {
        channel = BuyChannelProxy.getBuyChannel();
        channelCode = BuyChannelProxy.getBuyChannelCode();
        channelFlag = BuyChannelProxy.isBuyer();
    }

    public int getChannelCode() {
        // Returns -1 whenever the buy channel is disabled, before the cached value is looked at. A
        // null cached code triggers a reload from BuyChannelProxy.
        if (BuyChannelProxy.isBuyChannelDisabled(context)) {
            return -1;
        }
        if (null == channelCode) {
            loadChannelInfo();
        }
        return channelCode;
    }

    public void refreshChannel() {
        this.loadChannelInfo();
    }

    public boolean isAfOnlyNextDayRetain() {
        return getBoolean(KEY_AF_ONLY_NEXT_DAY_RETAIN, false);
    }

    public void markAfOnlyNextDayRetain() {
        putBoolean(KEY_AF_ONLY_NEXT_DAY_RETAIN, true);
    }

    private static final String SHARED_NAME = "torvetec_app_info";
    private static final int SHARED_VERSION = 666;

    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String KEY_LAST_VERSION_CODE = "last_version_code";
    private static final String KEY_CURRENT_VERSION_CODE = "current_version_code";

    private static final String KEY_AF_ONLY_NEXT_DAY_RETAIN = "key_af_only_next_day_retain";
}

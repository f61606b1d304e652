package com.torvetec.module.common;

import androidx.lifecycle.MutableLiveData;

import com.cs.bd.commerce.util.AppUtils;
import com.torvetec.module.framework.base.BaseApplication;

/**
 * Application base of the app: holds whether the SDKs may start (set once the user has accepted
 * the privacy terms) and whether this process is the main one.
 */
public class CommonApplication extends BaseApplication {

    public static final MutableLiveData<Boolean> isCanInitSdkLiveData = new MutableLiveData<>();

    private static boolean sMainProcess;

    protected boolean mIsDebug = AppHelper.INSTANCE.isDebugBuild();

    public void initProcessInfo() {
        sMainProcess = getPackageName().equals(AppUtils.getCurrProcessName(this));
    }

    public static boolean isMainProcess() {
        return sMainProcess;
    }
}

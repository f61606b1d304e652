/*
 * Serves the recommend home screen. loadModules fetches the top-level module data from ModuleApi,
 * and getAutoJumpCount reads and advances a counter kept in RecommendStore preferences. The casts
 * in both methods expect remoteApi and sharedPref to hold the objects built by createModuleApi and
 * createRecommendStore.
 */
package com.hd.wallpaper.backgrounds.home.model;

import android.content.Context;

import com.hd.wallpaper.backgrounds.home.model.recommend.RecommendStore;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.net.api.ModuleApi;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;

import io.reactivex.Observable;

public class RemoteHomeModel extends BaseModel implements HomeModel {

    @Override
    protected SharedPrefModel createSharedPref() {
        return createRecommendStore();
    }

    @Override
    protected LocalDatabase createLocalDatabase() {
        return null;
    }

    @Override
    protected HttpModel createRemoteApi() {
        return createModuleApi();
    }

    public RemoteHomeModel(Context context) {
        super(context);
    }

    protected ModuleApi createModuleApi() {
        return new ModuleApi(context);
    }

    protected RecommendStore createRecommendStore() {
        return new RecommendStore(context);
    }

    /**
     * 拉取首页推荐Module数据
     */
    @Override
    public Observable<ModuleDataBean> loadModules() {
        // A fixed module id with page 0; no page state is kept here, so every call makes the same
        // request.
        return ((ModuleApi) remoteApi).getModuleData(115023, 0);
    }

    /**
     * 获取Auto弹窗次数
     */
    @Override
    public int getAutoJumpCount() {
        // Every call writes the counter, so two calls count two pop-ups; the first call on fresh
        // preferences returns 0.
        return ((RecommendStore) sharedPref).incrementAutoJump();
    }
}

/*
 * Pages through one module's content over ModuleApi, keeping the current page and the total page
 * count. A caller asks for a page with loadNextPage or loadFirstPage, then passes each response's
 * pageid and pages back through setPageState. That call is what moves loadNextPage on to the
 * following page and makes it return null after the last one.
 */
package com.hd.wallpaper.backgrounds.home.model;

import android.content.Context;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.net.api.ModuleApi;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.base.model.remote.net.HttpModel;

import io.reactivex.Observable;

public class PagedModel extends BaseModel {

    private int moduleId = 0;
    /**
     * Zero until setPageState is first called, which loadNextPage reads as nothing loaded yet, so
     * its first request asks for page 1.
     */
    private int currentPage;
    private int lastPage;

    /**
     * @param context  上下文
     * @param moduleId 首页tab模块
     */
    public PagedModel(Context context, int moduleId) {
        super(context);
        this.moduleId = moduleId;
    }

    @Override
    protected SharedPrefModel createSharedPref() {
        return null;
    }

    @Override
    protected LocalDatabase createLocalDatabase() {
        return null;
    }

    @Override
    protected HttpModel createRemoteApi() {
        return createModuleApi();
    }

    protected ModuleApi createModuleApi() {
        return new ModuleApi(context);
    }

    /**
     * 请求下一页ModuleDataBean数据
     *
     * @return 下一页数据，没有更多数据时为null
     */
    public Observable<ModuleDataBean> loadNextPage() {
        // 分类tab错误
        if (moduleId == 0) {
            return null;
        }

        // 最后一页已加载完成，不再请求
        if (currentPage != 0 && currentPage == lastPage) {
            return null;
        }

        // Example: after setPageState(2, 5) this asks for page 3; after setPageState(5, 5) the
        // check above returns null instead.
        return ((ModuleApi) remoteApi).getModuleData(moduleId, currentPage + 1);
    }

    /**
     * 刷新首页数据
     * 请求当前模块的第一页ModuleDataBean数据
     *
     * @return 返回模块对应的首页
     */
    public Observable<ModuleDataBean> loadFirstPage() {
        return ((ModuleApi) remoteApi).getModuleData(moduleId, 1);
    }

    /**
     * 设置当前拉取的page和总页数
     */
    public boolean setPageState(int currentPage, int lastPage) {
        this.currentPage = currentPage;
        this.lastPage = lastPage;
        // 加载了最后一页
        return currentPage == lastPage;
    }
}

/*
 * Fetches home screen data before any presenter asks for it and hands the results over through
 * LiveData. preloadHome loads the top-level modules with a RemoteHomeModel and posts them to
 * homeData or homeError. It then calls preloadPage for each child module, which builds one
 * PagedModel per module id and posts that module's first page to its pageData or pageErrors entry.
 * RecommendPresenter checks isPreloadStarted, and ModuleListPresenter checks hasPageModel, to
 * choose between observing this LiveData and loading for themselves. The three SparseArrays are
 * keyed by module id and guarded by the instance lock.
 */
package com.hd.wallpaper.backgrounds.home.preload;

import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.home.model.HomeModel;
import com.hd.wallpaper.backgrounds.home.model.PagedModel;
import com.hd.wallpaper.backgrounds.home.model.RemoteHomeModel;
import com.hd.wallpaper.backgrounds.toast.StopWatch;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PreloadCache {

    private static PreloadCache instance;

    /**
     * Created on the first preloadHome call and handed to RecommendPresenter through getHomeModel,
     * so both use one model.
     */
    private HomeModel homeModel;
    /**
     * Set before the request and cleared only on failure; RecommendPresenter treats true as
     * meaning homeData or homeError will be posted.
     */
    private boolean preloadStarted;
    private Observable<ModuleDataBean> preloadObservable;
    /**
     * LiveData keeps its last value, so a presenter that starts observing after the result arrived
     * still receives it.
     */
    private MutableLiveData<ModuleDataBean> homeData;
    private MutableLiveData<Throwable> homeError;
    private SparseArray<MutableLiveData<ModuleDataBean>> pageData;
    private SparseArray<PagedModel> pageModels;
    private SparseArray<MutableLiveData<Throwable>> pageErrors;

    public PreloadCache() {
        preloadStarted = false;
        homeModel = null;
        preloadObservable = null;
        homeData = new MutableLiveData<>();
        homeError = new MutableLiveData<>();
        pageData = new SparseArray<>();
        pageModels = new SparseArray<>();
        pageErrors = new SparseArray<>();
    }

    public static PreloadCache getInstance() {
        if (instance == null) {
            instance = new PreloadCache();
        }
        return instance;
    }

    public void preloadHome() {
        if (homeModel == null) {
            homeModel = new RemoteHomeModel(TorveTecApplication.getApplication());
        }

        preloadStarted = true;
        preloadObservable = homeModel.loadModules();

        LogUtils.i("yzh", "预加载 主界面 数据");
        // timeout turns a wait of more than 10 seconds for a result into a TimeoutException, which
        // goes to the error consumer below.
        preloadObservable
                .timeout(10, TimeUnit.SECONDS)
                .subscribe(new Consumer<ModuleDataBean>() {
                    @Override
                    public void accept(ModuleDataBean bean) throws Exception {
                        LogUtils.w("yzh", "预加载的主界面tab数据 完成");
                        if (bean == null ||
                                bean.getChildmodules() == null ||
                                bean.getChildmodules().size() == 0) {
                            homeError.postValue(new Throwable("预加载的主界面tab数据 异常"));
                        }

                        // postValue is used because this consumer may run on a background thread,
                        // where setValue is not allowed.
                        homeData.postValue(bean);

                        // The first page of each child module is requested right away, so a
                        // ModuleListPresenter for that tab finds hasPageModel true.
                        if (bean != null && bean.getChildmodules() != null && bean.getChildmodules().size() > 0) {
                            for (ModuleDataBean childBean : bean.getChildmodules()) {
                                preloadPage(childBean.getModuleId());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e("yzh", "预加载的主界面tab数据 异常");
                        // A failed preload is no longer awaited: later presenters load on their own.
                        preloadStarted = false;
                        homeError.postValue(e);
                    }
                });

        StopWatch.start();
    }

    private void preloadPage(final int moduleId) {
        LogUtils.w("yzh", "预加载的主界面page数据, module Id :" + moduleId);

        final PagedModel pagedModel;
        // The same lock is held by getPageData, hasPageModel and getPageError, so a presenter
        // never sees a module id that has a PagedModel but no LiveData entries.
        synchronized (this) {
            if (pageData.indexOfKey(moduleId) < 0) {
                MutableLiveData<ModuleDataBean> childLiveData = new MutableLiveData<>();
                pageData.put(moduleId, childLiveData);
                pageErrors.put(moduleId, new MutableLiveData<Throwable>());
            }

            if (pageModels.indexOfKey(moduleId) < 0) {
                pagedModel = new PagedModel(TorveTecApplication.getApplication(), moduleId);
                pageModels.put(moduleId, pagedModel);
            } else {
                // A module id seen before, whether from a duplicate child or a second preloadHome
                // call, gets no second request, and its earlier LiveData stays in use.
                pagedModel = null;
            }
        }

        if (pagedModel != null) {
            // The model's page state starts at zero, so this asks for page 1; this class never
            // calls setPageState on it.
            pagedModel.loadNextPage()
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<ModuleDataBean>() {
                        @Override
                        public void accept(ModuleDataBean bean) throws Exception {
                            LogUtils.w("yzh", "预加载的主界面page数据, module Id :" + moduleId + "完成");
                            MutableLiveData<ModuleDataBean> chileLiveData = getPageData(moduleId);

                            if (chileLiveData != null) {
                                chileLiveData.postValue(bean);
                            } else {
                                LogUtils.w("yzh", "chileLiveData is null " + moduleId);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                            LogUtils.e("yzh", "预加载的主界面page数据, module Id :" + moduleId + " 失败");
                            throwable.printStackTrace();
                            getPageError(moduleId).postValue(throwable);
                        }
                    });
        }
    }

    public HomeModel getHomeModel() {
        return homeModel;
    }

    public MutableLiveData<ModuleDataBean> getHomeData() {
        return homeData;
    }

    public synchronized MutableLiveData<ModuleDataBean> getPageData(int moduleId) {
        return pageData.get(moduleId);
    }

    public synchronized boolean hasPageModel(int moduleId) {
        return pageModels.indexOfKey(moduleId) >= 0;
    }

    public synchronized MutableLiveData<Throwable> getPageError(int moduleId) {
        return pageErrors.get(moduleId);
    }

    public MutableLiveData<Throwable> getHomeError() {
        return homeError;
    }

    public boolean isPreloadStarted() {
        return preloadStarted;
    }
}

/*
 * Shows the recommend home screen's module list. On the first loadData it takes PreloadCache's
 * result if a preload is running; otherwise it makes its own loadModules request. Both paths end
 * in showLoadError or in showModules, which drops null children, shows the modules with the index
 * of the first-screen module and keeps the result for getModuleCount.
 */
package com.hd.wallpaper.backgrounds.home.presenter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.home.model.HomeModel;
import com.hd.wallpaper.backgrounds.home.model.RemoteHomeModel;
import com.hd.wallpaper.backgrounds.home.preload.PreloadCache;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendView;
import com.hd.wallpaper.backgrounds.toast.StopWatch;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.presenter.CommonPresenter;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class RecommendPresenter extends CommonPresenter<RecommendView> implements RecommendPresenterBase {

    /**
     * The cache's RemoteHomeModel when preloadHome has run, so getAutoJumpCount goes through that
     * same instance.
     */
    private HomeModel homeModel;

    /**
     * True only until loadData first takes the cache path, so a retry after a failed preload goes
     * to the network.
     */
    private boolean preloadAvailable;

    private DisposableObserver<ModuleDataBean> dataObserver;

    // 首页 Recommend 列表数据
    private ModuleDataBean loadedModule;

    public RecommendPresenter(RecommendView view) {
        super(view);
        homeModel = PreloadCache.getInstance().getHomeModel();
        if (homeModel == null) {
            homeModel = new RemoteHomeModel(getContext());
        }
        preloadAvailable = true;
    }

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void destroy() {
        if (dataObserver != null && !dataObserver.isDisposed()) {
            // 解除观察者和被观察者之间的连接绑定
            dataObserver.dispose();
        }
        homeModel.release();
    }

    @Override
    public void loadData() {
        // 加载数据
        if (!preloadAvailable || !PreloadCache.getInstance().isPreloadStarted()) {
            // Reached when no preload was made, it failed, or the cache has already been used
            // once.
            Observable<ModuleDataBean> observable = homeModel.loadModules();
            if (observable != null) {
                dataObserver = new DisposableObserver<ModuleDataBean>() {
                    @Override
                    public void onNext(ModuleDataBean moduleDataBean) {
                        showModules(moduleDataBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 请求失败
                        showLoadError(e);
                    }

                    @Override
                    public void onComplete() {
                        // Set to null on completion, so destroy only disposes a request that is
                        // still running.
                        dataObserver = null;
                    }
                };

                StopWatch.start();
                observable.subscribe(dataObserver);
                LogUtils.w("yzh", "无预加载数据，开始加载的主界面数据");
            }
        } else {
            preloadAvailable = false;

            // The view has to be a Fragment here, since it is the lifecycle owner for both
            // observers.
            Fragment fragment = (Fragment) view;
            LogUtils.i("yzh", "使用 预加载的主界面数据");

            // A value posted before this observe call is still delivered, because LiveData hands
            // its latest value to a new active observer.
            PreloadCache.getInstance().getHomeData().observe(fragment, new Observer<ModuleDataBean>() {
                @Override
                public void onChanged(ModuleDataBean beans) {
                    LogUtils.i("yzh", "预加载的主界面数据 完成");
                    showModules(beans);
                    // A null result first shows the empty view through showModules, then the error
                    // view.
                    if (beans == null) {
                        showLoadError(new Throwable("加载失败"));
                    }
                }
            });
            PreloadCache.getInstance().getHomeError().observe(fragment, new Observer<Throwable>() {
                @Override
                public void onChanged(Throwable throwable) {
                    showLoadError(throwable);
                }
            });
        }
    }

    @Override
    public int getAutoJumpCount() {
        return homeModel.getAutoJumpCount();
    }

    @Override
    public int getModuleCount() {
        // 0 until a non-empty list has been shown.
        return loadedModule == null ? 0 : loadedModule.getChildmodules().size();
    }

    private void showModules(ModuleDataBean moduleDataBeans) {
        if (moduleDataBeans != null) {
            if (moduleDataBeans.getChildmodules() != null && !moduleDataBeans.getChildmodules().isEmpty()) {
                // 数据非空
                List<ModuleDataBean> childModuleBeans = new ArrayList<>();
                int index = 0;
                for (ModuleDataBean childBean: moduleDataBeans.getChildmodules()) {
                    if (childBean != null) {
                        childModuleBeans.add(childBean);
                    }
                    // Example: children A, B with firstScreen 1 and C give index 1; with no such
                    // child the index stays 0, and if several match, the last one wins.
                    if (childBean != null && childBean.getFirstScreen() == 1) {
                        index = moduleDataBeans.getChildmodules().indexOf(childBean);
                    }
                }
                // If every child is null, or no view is attached, control falls through to the
                // empty-view branch.
                if (!childModuleBeans.isEmpty() && view != null) {
                    view.showModules(moduleDataBeans, index);
                    view.showModuleList(childModuleBeans);
                    loadedModule = moduleDataBeans;
                    return;
                }
            }
        }

        // 数据为空
        if (view != null) {
            view.showEmptyView();
        }
    }

    private void showLoadError(Throwable e) {
        Logger.error("HomeActivity", "获取首页推荐数据失败，失败原因为:" + e.getMessage());

        if (view != null) {
            view.showErrorView(2, e.getMessage());
        }
    }
}

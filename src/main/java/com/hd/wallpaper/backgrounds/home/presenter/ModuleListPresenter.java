/*
 * Drives one content tab of the home screen. It loads the tab's module list page by page, shows it
 * through HomeDataView and can place one native ad among the modules. The first load uses the page
 * PreloadCache fetched for the same module id, if there is one; later loads go through the
 * presenter's own PagedModel. loadData results are applied to the lists and the view on the main
 * thread, and the loading flag blocks overlapping loads until that is done. refreshData replaces
 * the list with page 1.
 */
package com.hd.wallpaper.backgrounds.home.presenter;

import android.content.Context;
import android.util.Size;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.home.model.PagedModel;
import com.hd.wallpaper.backgrounds.home.preload.PreloadCache;
import com.hd.wallpaper.backgrounds.home.view.HomeDataView;
import com.torvetec.module.ad.AdManager;
import com.torvetec.module.ad.provider.AdEventListener;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ModuleListPresenter implements HomePresenter {

    /** Ad unit (ad SDK module id) of the feed's native ad row. */
    private static final String FEED_AD_ID = "1009";

    /** The ad row goes after the first full row: two cells, or three in the three-column grid (layout 10). */
    private static final int AD_CONTENT_INDEX = 2;

    private final Context context;

    private final List<ModuleDataBean> allModules;

    private final int moduleId;

    private HomeDataView view;

    /**
     * The list handed to view.showData each time; showAd inserts the ad into one of its modules,
     * so the view gets the ad as part of this data.
     */
    private final List<ModuleDataBean> displayedModules;

    /**
     * Separate from the PagedModel in PreloadCache; after the preloaded page is shown,
     * setPageState on this one makes its next request continue from that page.
     */
    private final PagedModel pagedModel;

    private int position;

    /**
     * True until loadData takes the preloaded path; while it stays true, each loadData checks the
     * cache again.
     */
    private boolean firstLoad;
    /**
     * Set when a load starts and cleared once its result, failure or end of data has been handled;
     * loadData and refreshData return at once while it is set.
     */
    private boolean loading;
    /**
     * Set when an ad is requested and cleared on failure or by refreshData, so at most one ad
     * request is open at a time.
     */
    private boolean adRequested;


    /**
     * loadData casts context to AppCompatActivity when it uses preloaded data, so context has to
     * be one in that case.
     */
    public ModuleListPresenter(HomeDataView view, Context context, int moduleId, boolean b) {
        this.view = view;
        this.context = context;
        this.position = 0;

        pagedModel = new PagedModel(context, moduleId);
        displayedModules = new ArrayList<>();
        allModules = new ArrayList<>();

        firstLoad = true;
        this.moduleId = moduleId;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void loadData() {
        if (loading) {
            return;
        }
        Logger.debug("HomeActivity", "开始获取数据");
        // 标示开始加载
        loading = true;
        // If the cache has no PagedModel for this id yet, the network path is taken and firstLoad
        // stays true.
        if (firstLoad && PreloadCache.getInstance().hasPageModel(moduleId)) {
            // 只有第一次需要数据的时候，才使用预加载的数据
            firstLoad = false;
            LogUtils.i("yzh", "使用 预加载的主界面 child 数据");
            AppCompatActivity activity = (AppCompatActivity) context;
            final ModuleListPresenter that = this;
            // The activity is the lifecycle owner, so these observers remain until it is
            // destroyed; loading stays true until the cache posts data or an error.
            PreloadCache.getInstance().getPageData(moduleId).observe(activity, moduleDataBean -> {
                that.showModules(moduleDataBean);
            });
            PreloadCache.getInstance().getPageError(moduleId).observe(activity, throwable -> {
                that.onLoadFailed(throwable);
            });
        } else {
            LogUtils.i("yzh", "网络请求主界面 child 数据");
            // Null once the last page has been stored through setPageState, or for module id 0.
            Observable<ModuleDataBean> observable = pagedModel.loadNextPage();
            if (observable != null) {
                DisposableObserver<ModuleDataBean> observer
                        = new DisposableObserver<ModuleDataBean>() {
                    @Override
                    public void onNext(ModuleDataBean moduleDataBean) {
                        showModules(moduleDataBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoadFailed(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                };
                // observeOn(io) puts onNext and onError on a background thread, which is why
                // showModules and onLoadFailed move their view work to the main thread.
                observable.observeOn(Schedulers.io()).subscribe(observer);
            } else {
                // 获取下一页数据为null, 表明没有更多数据
                Logger.error("HomeActivity", "没更多数据了");
                loading = false;
            }
        }
    }

    /**
     * Runs on a background thread. The lists are updated and loading is cleared on the main thread,
     * after the page state is stored. Each page is added to allModules and to displayedModules, the
     * list the view's adapter keeps. A null bean changes nothing on screen but still ends the load.
     */
    private void showModules(ModuleDataBean bean) {
        if (bean != null) {
            // 请求成功
            if (bean.getChildmodules() != null && !bean.getChildmodules().isEmpty()) {
                // 数据非空
                // Single.just(0) only moves the lambda onto the main thread; the 0 is ignored.
                Single.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                    allModules.addAll(bean.getChildmodules());
                    displayedModules.addAll(bean.getChildmodules());
                    showLoadedModules(bean, integer);
                    loading = false;
                });
            } else {
                // An empty page shows the empty view only when nothing is displayed yet, so an
                // empty later page leaves the current list on screen.
                Single.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                    showEmptyViewIfNeeded(integer);
                    loading = false;
                });
            }
        } else {
            // Cleared right away on this thread, since nothing is posted to the view.
            loading = false;
        }
    }

    /**
     * Page state is stored only while a view is attached. Example: a bean with pageid 3 and pages
     * 3 stores that state, calls noMoreData and makes the next loadNextPage return null.
     */
    private void showLoadedModules(ModuleDataBean bean, Integer integer) throws Exception {
        if (view != null) {
            LogUtils.w("yzhList", "module loaded size : " + bean.getChildmodules().size());
            view.showData(displayedModules);
            if (pagedModel.setPageState(bean.getPageid(), bean.getPages())) {
                view.noMoreData();
            }
        }
    }

    private void showEmptyViewIfNeeded(Integer integer) throws Exception {
        if (displayedModules.isEmpty()) {
            if (view != null) {
                view.showEmptyView();
            }
        }
    }

    /**
     * Called from the io thread, or from a LiveData observer on the preloaded path; in both cases
     * the view work is posted to the main thread.
     */
    private void onLoadFailed(Throwable e) {
        // 请求失败
        Logger.error("HomeActivity", "获取首页推荐数据失败，失败原因为:" + e.getMessage());
        Single.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            showErrorIfEmpty(e, integer);
        });
    }

    /**
     * A failure after pages are shown keeps the list on screen; only an empty list gets the error
     * view.
     */
    private void showErrorIfEmpty(Throwable e, Integer integer) throws Exception {
        if (displayedModules == null || displayedModules.isEmpty()) {
            // 显示加载错误View
            if (view != null) {
                view.showErrorView(2, e.getMessage());
            }
        }
        // 标示加载完成
        loading = false;
    }

    /**
     * Requests page 1 and, on a non-empty result, replaces both lists instead of appending to
     * them.
     */
    @Override
    public void refreshData() {
        if (loading) {
            return;
        }
        Logger.debug("HomeActivity", "开始刷新壁纸数据");
        // 标示开始加载
        loading = true;
        Observable<ModuleDataBean> observable = pagedModel.loadFirstPage();
        if (observable != null) {
            observable
                    .subscribe(new DisposableObserver<ModuleDataBean>() {
                        @Override
                        public void onNext(ModuleDataBean moduleDataBean) {
                            if (moduleDataBean != null) {
                                // 请求成功
                                if (moduleDataBean.getChildmodules() != null && !moduleDataBean.getChildmodules().isEmpty()) {
                                    // 数据非空
                                    allModules.clear();
                                    allModules.addAll(moduleDataBean.getChildmodules());
                                    displayedModules.clear();
                                    displayedModules.addAll(moduleDataBean.getChildmodules());
                                    if (view != null) {
                                        view.showData(displayedModules);
                                        // Stores the response's page id as current, so the next
                                        // loadNextPage continues from there.
                                        if (pagedModel.setPageState(moduleDataBean.getPageid(), moduleDataBean.getPages())) {
                                            view.noMoreData();
                                        }
                                    }
                                    // Page 1 comes anew without the ad row, so an ad that this tab asked for is asked for again.
                                    if (adRequested) {
                                        adRequested = false;
                                        loadAd();
                                    }
                                } else {
                                    // 请求成功，但是数据为空
                                    if (displayedModules.isEmpty()) {
                                        // 显示空View
                                        if (view != null) {
                                            view.showEmptyView();
                                        }
                                    }
                                }
                            }
                            // 标示加载完成
                            loading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 请求失败
                            Logger.error("HomeActivity", "获取首页推荐数据失败，失败原因为:" + e.getMessage());
                            // Unlike showErrorIfEmpty, a failed refresh shows the error view even
                            // while a list is displayed.
                            if (view != null) {
                                view.showErrorView(2, e.getMessage());
                            }
                            // 标示加载完成
                            loading = false;
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // A null observable is shown as an error with the message no data.
            if (view != null) {
                view.showErrorView(2, "no data");
            }
            loading = false;
        }
    }

    /**
     * Loads one native ad through the ad module; once filled, it is shown in a container that
     * becomes a content of the first grid module, which the feed's ad holder draws as a row.
     */
    @Override
    public void loadAd() {
        if (adRequested) {
            return;
        }
        adRequested = true;
        // The requested ad size in pixels: full screen width by 250 dp of height.
        Size size = new Size(DensityUtils.getScreenWidth(context), DensityUtils.dp2px(250));
        AdManager.getInstanceLazy().loadAdWithSize(context, FEED_AD_ID, 1, size, new AdEventListener() {
            @Override
            public void onAdClicked(String adUnitId) {
                // onAdClicked is the fill (see AdEventListener).
                showAd(adUnitId);
            }

            @Override
            public void onAdFailedWithReason(String adUnitId, int code, String message) {
                Logger.error("HomeActivity", "信息流广告加载失败:" + code + " " + message);
                // Clearing the flag lets a later loadAd call request again.
                adRequested = false;
            }
        });
    }

    /**
     * Places the ad in the first displayed module with a layout from 8 to 11 and at least one
     * content, then stops; if no module matches, nothing is inserted and adRequested stays true.
     * Example: layout 10 with 2 contents gives index min(3, 2) = 2, the end of the list; layout 9
     * with 5 contents gives index 2.
     */
    private void showAd(String adUnitId) {
        for (ModuleDataBean module : displayedModules) {
            int layout = module.getModuleLayout();
            if (layout > 7 && layout <= 11 && module.getContents() != null && !module.getContents().isEmpty()) {
                FrameLayout container = new FrameLayout(context);
                AdManager.getInstanceLazy().showAd(context, adUnitId, container, null);
                ContentBean ad = new ContentBean();
                ad.setAdDataBean(container);
                module.getContents().add(Math.min(layout == 10 ? 3 : AD_CONTENT_INDEX, module.getContents().size()), ad);
                if (view != null) {
                    view.showData(displayedModules);
                }
                return;
            }
        }
    }

    @Override
    public void release() {

    }

    /**
     * Every view call in this class checks for null, so responses that arrive after detach change
     * only the lists.
     */
    @Override
    public void detachView() {
        // 解决内存泄漏问题
        view = null;
    }
}

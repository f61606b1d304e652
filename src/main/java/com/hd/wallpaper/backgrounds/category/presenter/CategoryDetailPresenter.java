/*
 * Loads a tag's resources one page at a time, adding each page's items to a list kept for the
 * screen's lifetime and handing the list and the latest tag banners to the view. Responses are
 * handled on an io thread, and each view update is moved to the main thread with
 * Single.just(0).observeOn. The loading flag allows only one request at a time and is cleared on
 * every exit path.
 */
package com.hd.wallpaper.backgrounds.category.presenter;

import com.hd.wallpaper.backgrounds.category.model.CategoryDetailModel;
import com.hd.wallpaper.backgrounds.category.view.CategoryDetailView;
import com.hd.wallpaper.backgrounds.wallpaperdetial.model.bean.TagResourceResult;
import com.torvetec.module.common.base.presenter.CommonPresenter;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.TagBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailPresenter extends CommonPresenter<CategoryDetailView> {
    /**
     * Accumulates items across pages and is never cleared, so refresh only fetches the page after
     * the last one and appends it.
     */
    private List<ContentInfoBean> items;
    /**
     * Set before a request and cleared on every completion path; while true, loadData returns at
     * once.
     */
    private boolean loading;
    private CategoryDetailModel model;
    /**
     * Replaced by each page's banners rather than accumulated.
     */
    private List<TagBean> tagBanners;

    public CategoryDetailPresenter(CategoryDetailView view, String tagId) {
        super(view);
        model = new CategoryDetailModel(getContext(), tagId, 0);
        items = new ArrayList();
        tagBanners = new ArrayList();
    }

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void stop() {
        model.release();
    }

    public void refresh() {
        view.setRefreshing(true);
        loadData();
    }

    public void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        // Null once the model's last page has been reached.
        Observable<TagResourceResult> obs = model.loadNextPage();
        if (obs != null) {
            // Results arrive on an io thread, so items is modified off the main thread and the
            // view calls below switch to the main thread first.
            obs.observeOn(Schedulers.io())
                    .subscribe(new Observer<TagResourceResult>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(TagResourceResult result) {
                            handleResult(result);
                        }

                        private void handleResult(TagResourceResult result) {
                            if (result == null || result.getDatas() == null) {
                                // A null result or a null data list goes to showEmpty instead of
                                // adding items.
                                Single.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> showEmpty(integer));
                            } else {
                                items.addAll(result.getDatas());
                                tagBanners = result.getTagBanner();
                                Single.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> showResult(result, integer));
                            }
                        }

                        private void showResult(TagResourceResult result, Integer integer) throws Exception {
                            if (view != null) {
                                view.showContent(items, tagBanners);
                                view.showPage(result);
                                view.setRefreshing(false);
                                // The page position is updated after the view is shown, and
                                // showNoMore fires when that page was the last.
                                if (model.updatePage(result.getPageid(), result.getPages())) {
                                    view.showNoMore();
                                }
                            }
                            // Cleared on the main thread after the view update, so the next page
                            // cannot start before this one is shown.
                            loading = false;

                        }

                        private void showEmpty(Integer integer) throws Exception {
                            // The empty state is shown only when nothing has loaded yet; an empty
                            // later page keeps the existing list on screen.
                            if (items.isEmpty()) {
                                if (view != null) {
                                    view.showErrorView(2, "empty");
                                }
                            }
                            if (view != null) {
                                view.setRefreshing(false);
                            }
                            loading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Single.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> showError(e, integer));
                            // Cleared on the callback thread right away, before the main-thread
                            // error display runs.
                            loading = false;
                        }

                        private void showError(Throwable e, Integer integer) throws Exception {
                            if (view != null) {
                                view.showErrorView(2, e.getMessage());
                                view.setRefreshing(false);
                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // No next page is available, so only the refresh indicator is stopped.
            if (view != null) {
                view.setRefreshing(false);
            }
            loading = false;
        }
    }
}

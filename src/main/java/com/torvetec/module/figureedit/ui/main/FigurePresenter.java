/*
 * Fetches the tab catalog and each tab's mould list from MouldModel through RxJava chains that map
 * on an io thread and deliver on the main thread, then hands the results to FigureView. Successful
 * results go out through two LiveData fields observed against the view's lifecycle, while failures
 * call the view's error methods directly with any cached data. The tabs, the per-tab item lists
 * and the most recently requested tab are kept between calls, so a late result for a tab that is
 * no longer selected only refills its cache. Every running chain is held in one
 * CompositeDisposable that onDetach clears.
 */
package com.torvetec.module.figureedit.ui.main;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.cs.bd.commerce.util.LogUtils;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.ModuleInfo;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.bean.MouldItem;
import com.torvetec.module.figureedit.repository.MouldModel;
import com.torvetec.module.figureedit.transform.ChildModuleMapper;
import com.torvetec.module.figureedit.transform.ContentToMouldMapper;
import com.torvetec.module.figureedit.transform.ModuleContentMapper;
import com.torvetec.module.figureedit.transform.ModuleIdFilter;
import com.torvetec.module.figureedit.transform.ModuleToInfoMapper;
import com.torvetec.module.figureedit.transform.MouldToItemMapper;
import com.torvetec.module.figureedit.transform.MouldVipMapper;
import com.torvetec.module.figureedit.transform.MouldVisibleFilter;
import com.torvetec.module.figureedit.ui.detail.DetailActivity;
import com.torvetec.module.framework.base.presenter.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FigurePresenter extends BasePresenter<FigureView> {

    /**
     * Built from the presenter's context in the constructor.
     */
    private MouldModel repository;

    /**
     * Tabs from the last successful load. The list is replaced in place and kept on failure, so
     * the error callbacks can offer it to the view.
     */
    private List<ModuleInfo> splitters = new ArrayList<>();
    /**
     * Per-tab item lists keyed by moduleId. Each list is created once and then refilled in place.
     */
    private Map<Integer, List<MouldItem>> contentCache = new HashMap<>();
    /**
     * The tab most recently requested; results for any other tab are cached but not shown.
     */
    private ModuleInfo selectedSplitter;

    /**
     * Successful results travel through these fields; failures bypass them and call the view
     * directly.
     */
    private MutableLiveData<List<ModuleInfo>> splitterLiveData = new MutableLiveData<>();
    private MutableLiveData<List<MouldItem>> contentLiveData = new MutableLiveData<>();

    /**
     * Holds every running chain so that onDetach can stop them all together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public FigurePresenter(FigureView view) {
        super(view);
        repository = new MouldModel(getContext());
    }

    @Override
    public void observeData() {
        // 监听tab页数据变化
        LifecycleOwner owner = view.getLifecycleOwner();
        // LiveData keeps the last posted value, delivers it when observation starts, and stops
        // delivering once the owner is destroyed.
        splitterLiveData.observe(owner, this::renderSplitters);
        contentLiveData.observe(owner, this::renderContents);
    }

    private void renderSplitters(List<ModuleInfo> splitters) {
        view.showCatalog(splitters);
    }

    private void renderContents(List<MouldItem> mouldList) {
        view.showContent(mouldList);
    }

    @Override
    public void onDetach() {
        // clear disposes every chain but leaves the container usable for later loads.
        disposables.clear();
    }

    public void loadCatalog() {
        LogUtils.i("FigurePresenter", "获取分页 (排除主页)");
        // The root page's child modules are flattened, filtered by ModuleIdFilter, mapped to
        // ModuleInfo and collected into one list that is delivered on the main thread.
        disposables.add(repository.loadRootPage()
                .observeOn(Schedulers.io())
                .flatMapIterable(new ChildModuleMapper())
                .filter(new ModuleIdFilter(false, 119825))
                .map(new ModuleToInfoMapper())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCatalogLoaded, this::onCatalogError));
    }

    private void onCatalogLoaded(List<ModuleInfo> list) throws Exception {
        LogUtils.i("FigurePresenter", "获取分页 (排除主页) 成功: " + list.size());
        splitters.clear();
        splitters.addAll(list);
        // The same list object is posted every time, so the view receives the presenter's own list
        // and not a copy.
        splitterLiveData.postValue(splitters);
    }

    private void onCatalogError(Throwable e) throws Exception {
        LogUtils.e("FigurePresenter", "获取分页 (排除主页) 失败: " + e.getMessage());
        String errorText = errorMessage(1, e);
        // null tells the view that nothing is cached, so it shows the error page instead of old
        // tabs.
        List<ModuleInfo> renderList = splitters.size() == 0 ? null : splitters;
        view.showCatalogError(renderList, errorText);
    }

    public void loadHome() {
        LogUtils.i("FigurePresenter", "获取主页");
        // Uses the same source and mapping as loadCatalog with the opposite ModuleIdFilter flag
        // and no toList, so each matching module arrives separately.
        disposables.add(repository.loadRootPage()
                .observeOn(Schedulers.io())
                .flatMapIterable(new ChildModuleMapper())
                .filter(new ModuleIdFilter(true, 119825))
                .map(new ModuleToInfoMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHomeLoaded, this::onHomeError));
    }

    private void onHomeLoaded(ModuleInfo splitter) throws Exception {
        LogUtils.i("FigurePresenter", "获取主页成功");
        splitters.clear();
        // Each arrival replaces the list with that one module, so if several modules match, the
        // last one remains.
        splitters.add(splitter);
        splitterLiveData.postValue(splitters);
    }

    private void onHomeError(Throwable e) throws Exception {
        LogUtils.e("FigurePresenter", "获取主页失败: " + e.getMessage());
        String errorText = errorMessage(1, e);
        List<ModuleInfo> renderList = splitters.size() == 0 ? null : splitters;
        view.showCatalogError(renderList, errorText);
    }

    public void loadContent(ModuleInfo splitter) {
        // Recorded before the request so that the callbacks compare against the newest selection.
        selectedSplitter = splitter;
        // Captured so the callbacks fill the cache of the requested tab, even if the selection
        // changes meanwhile. A loaded list is shown only while its tab is still selected.
        final ModuleInfo targetSplitter = splitter;
        LogUtils.i("FigurePresenter", "获取分页内容 : " + splitter.name);
        // Each content entry of the page is mapped to a mould, kept only if MouldVisibleFilter
        // passes it, run through MouldVipMapper, wrapped as a MouldItem and collected into one
        // list.
        disposables.add(repository.loadPage(splitter.moduleId)
                .observeOn(Schedulers.io())
                .flatMapIterable(new ModuleContentMapper())
                .map(new ContentToMouldMapper())
                .filter(new MouldVisibleFilter())
                .map(new MouldVipMapper())
                .map(new MouldToItemMapper())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onContentLoaded(targetSplitter, list), throwable -> onContentError(targetSplitter, throwable)));
    }

    private void onContentLoaded(ModuleInfo splitter, List<MouldItem> list) throws Exception {
        LogUtils.i("FigurePresenter", "获取分页内容成功 : " + list.size());
        // The tab's cache is filled even when the result is not going to be shown.
        List<MouldItem> cacheList = contentListFor(splitter);
        cacheList.clear();
        cacheList.addAll(list);
        // Example: tab 10 is requested and then tab 20. When tab 10's list arrives, its cache is
        // filled but nothing is posted, because tab 20 is selected.
        if (selectedSplitter != null && selectedSplitter.moduleId == splitter.moduleId) {
            contentLiveData.postValue(cacheList);
        }
    }

    private void onContentError(ModuleInfo splitter, Throwable e) throws Exception {
        LogUtils.e("FigurePresenter", "获取分页内容成功 : " + e.getMessage());
        // Errors for a tab that is no longer selected are dropped without a toast.
        if (selectedSplitter != null && selectedSplitter.moduleId != splitter.moduleId) {
            return;
        }
        String errorText = errorMessage(2, e);
        List<MouldItem> cacheList = contentListFor(splitter);
        // If this tab has cached items, they are shown along with the message; otherwise null
        // leads the view to its error page.
        List<MouldItem> renderList = cacheList.size() == 0 ? null : cacheList;
        view.showContentError(renderList, errorText);
    }

    public void openDetail(MouldBean mould, boolean cutListMode, int requestCode) {
        DetailActivity.start(view.getActivity(), mould, cutListMode, requestCode);
    }

    /**
     * Neither type nor the exception shapes the text: after the stack trace is printed, every
     * failure yields the same network_error string.
     */
    private String errorMessage(int type, Throwable e) {
        e.printStackTrace();
        return getContext().getString(R.string.network_error);
    }

    /**
     * Creates and stores an empty list the first time a tab is seen, so that later loads and posts
     * use the same list object for that tab.
     */
    private List<MouldItem> contentListFor(ModuleInfo splitter) {
        int splitterId = splitter.moduleId;
        if (contentCache.containsKey(splitterId)) {
            return contentCache.get(splitterId);
        } else {
            ArrayList<MouldItem> list = new ArrayList<>();
            contentCache.put(splitterId, list);
            return list;
        }
    }
}

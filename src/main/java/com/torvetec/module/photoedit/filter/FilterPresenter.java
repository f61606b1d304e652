package com.torvetec.module.photoedit.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.io.FileUtil;
import com.torvetec.module.common.base.model.bean.BannerBean;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.error.ErrorThrowable;
import com.torvetec.module.common.base.presenter.CommonPresenter;
import com.torvetec.module.common.config.CacheDirs;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.common.util.ImageSaver;
import com.torvetec.module.photoedit.filter.processor.Filter;
import com.torvetec.module.photoedit.filter.processor.FilterCatalog;
import com.torvetec.module.photoedit.filter.processor.OriginalFilter;
import com.torvetec.module.photoedit.util.FaceAppUtil;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FilterPresenter extends CommonPresenter<FilterActivity> {
    private static final String TAG = "Filter";

    private final FilterModel repository;
    private final String cacheKey;
    private final IUnlock unlock = ServiceRouter.getService(IUnlock.class);

    private List<FilterCatalog> catalogs = new ArrayList<>();

    public FilterPresenter(FilterActivity activity, String cacheKey) {
        super(activity);
        Context context = getContext();
        this.cacheKey = cacheKey;
        this.repository = new FilterModel(context);
        FaceAppUtil.init(context.getApplicationContext());
    }

    @Override
    public void loadInitialData() {
        // On first use the catalog list is still empty, so only the temporary folder is affected.
        releaseCatalogs();
        deleteTempFiles();
    }

    @Override
    public void onDestroy() {
        releaseCatalogs();
    }

    public void onPause() {
    }

    public void loadCatalogs() {
        LogUtils.i(TAG, "获取滤镜分页");

        // toList waits for every module to be expanded, filtered and mapped, so the sorter always
        // sees the complete list. Any error in these steps replaces the whole result with
        // onCatalogsError.
        repository.loadCatalogModules()
                .observeOn(Schedulers.io())
                .flatMapIterable(new ChildModuleExpander())
                .filter(new ContentModuleFilter())
                .map(new CatalogMapper())
                .toList()
                .map(new CatalogSorter())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCatalogsLoaded, this::onCatalogsError);
    }

    /**
     * Releases the filters of the previous catalogs before the new list replaces them.
     */
    private void onCatalogsLoaded(List<FilterCatalog> catalogs) throws Exception {
        LogUtils.i(TAG, "获取滤镜分页成功 : " + catalogs.size());
        releaseCatalogs();
        this.catalogs = catalogs;
        view.onCatalogsLoaded(catalogs);
    }

    private void onCatalogsError(Throwable e) throws Exception {
        LogUtils.i(TAG, "获取滤镜分页失败 : " + e.getMessage());
        view.finishActivity();
    }

    //**********************************************************************
    //**                            滤镜加载                               **
    //**********************************************************************
    public void onCatalogReady(FilterCatalog catalog) {
        Context context = getContext();
        if (catalog == null || context == null) {
            return;
        }

        int moduleId = catalog.getId();

        Observable<List<Filter>> catalogLoader;
        // 6791, 6792 and 6793 are built locally by FilterFactory, not fetched from the repository.
        // Observable.just has no subscribeOn here, so the builder runs on the calling thread.
        // Other ids are fetched and then built on the io scheduler.
        switch (moduleId) {
            case 6791:
                catalogLoader = Observable.just(context).map(this::loadGroupOne);
                break;
            case 6792:
                catalogLoader = Observable.just(context).map(this::loadGroupTwo);
                break;
            case 6793:
                catalogLoader = Observable.just(context).map(this::loadGroupThree);
                break;
            default:
                catalogLoader = repository.loadModuleById(moduleId)
                        .observeOn(Schedulers.io())
                        .map(new ProcessorLoader());
                break;
        }

        LogUtils.i(TAG, "获取滤镜分页内容 : " + catalog.getName());
        // UnlockMarker runs after the switch to the main thread, so the unlock checks happen
        // there.
        catalogLoader
                .observeOn(AndroidSchedulers.mainThread())
                .map(new UnlockMarker(moduleId))
                .subscribe(filters -> applyCatalogContent(catalog, filters),
                        this::onCatalogContentError);
    }

    private List loadGroupOne(Context context) throws Exception {
        return FilterFactory.createStyleList(context, cacheKey);
    }

    private List loadGroupTwo(Context context) throws Exception {
        return FilterFactory.createSketchList(context, cacheKey);
    }

    private List loadGroupThree(Context context) throws Exception {
        return FilterFactory.createSexList(context, cacheKey);
    }

    private void applyCatalogContent(FilterCatalog catalog, List filters) throws Exception {
        LogUtils.i(TAG, "获取滤镜分页内容成功 : " + filters.size());
        catalog.setFilters(filters);
        view.onCatalogReady(catalog);
    }

    private void onCatalogContentError(Throwable e) throws Exception {
        LogUtils.e(TAG, "获取滤镜分页内容失败 : " + e.getMessage());
        view.onFilterLoadFailed();
    }

    /**
     * Marks the filter with the same lock state that UnlockMarker writes for unlocked filters,
     * then passes its key and the progress to the unlock service.
     */
    public void applyFilterLevel(Filter filter, int progress) {
        // 强制设为已解锁
        filter.setLockState(777);
        unlock.unlock(filter.getUnlockKey(), progress, 1);
    }

    /**
     * 保存图片到应用目录，并将结果回传给界面。
     */
    public void saveFilteredImage(Bitmap bitmap) {
        LogUtils.i(TAG, "保存图片并关闭界面");
        LoadingDialog progressDialog = new LoadingDialog();
        progressDialog.show(view);

        String cacheDir = view.getFilesDir() + "/filter";
        String fileName = "FilterImg_" + System.currentTimeMillis();
        // doFinally dismisses the loading dialog after both success and failure. A timestamped
        // name gives each save its own file.
        ImageSaver.saveToDirectory(view, cacheDir, fileName, bitmap)
                .doFinally(() -> dismissDialog(progressDialog))
                .subscribe(this::onImageSaved, this::onImageSaveFailed);
    }

    private static void dismissDialog(LoadingDialog dialog) throws Exception {
        if (dialog.isShowing()) {
            dialog.dismissDialog();
        }
    }

    private void onImageSaved(final Uri uri) throws Exception {
        view.finishWithResult(true, uri);
    }

    private void onImageSaveFailed(final Throwable e) throws Exception {
        view.finishWithResult(false, null);
    }

    public void onExit() {
        LogUtils.i(TAG, "退出编辑页, 优先展示退出插屏广告");
        view.finishEditing();
    }

    /**
     * Each filter is released once per call. The catalogs themselves stay in the list.
     */
    private void releaseCatalogs() {
        if (catalogs == null) {
            return;
        }
        LogUtils.i(TAG, "摧毁Catalog列表");
        for (FilterCatalog catalog : catalogs) {
            final List<Filter> filters = catalog.getFilters();
            if (filters != null && filters.size() > 0) {
                for (Filter filter : filters) {
                    filter.release();
                }
            }
        }
    }

    private void deleteTempFiles() {
        // observeOn moves the deletion onto the io scheduler, off the calling thread.
        Single.just(0)
                .observeOn(Schedulers.io())
                .subscribe(FilterPresenter::deleteTempFolder);
    }

    /**
     * The emitted value is ignored. Failures are caught here because the subscription in
     * deleteTempFiles has no error handler.
     */
    private static void deleteTempFolder(Integer ignore) throws Exception {
        final String folderPath = CacheDirs.rootDir + File.separator + CacheDirs.TEMP_DIR;
        LogUtils.i(TAG, "删除临时文件夹 : " + folderPath);
        try {
            FileUtil.delFile(folderPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ChildModuleExpander implements Function<ModuleDataBean, Iterable<ModuleDataBean>> {
        @Override
        public Iterable<ModuleDataBean> apply(ModuleDataBean parentModuleData) throws Exception {
            List<ModuleDataBean> children = parentModuleData.getChildmodules();
            if (children == null || children.isEmpty()) {
                throw new ErrorThrowable("errorCode=81 errorMsg='empty_data'");
            }

            // These local modules use data type 2 and layout 4 so that ContentModuleFilter keeps
            // them.
            ModuleDataBean one = new ModuleDataBean();
            one.setModuleId(6791);
            one.setModuleName("素描");
            one.setDataType(2);
            one.setLayout(4);
            children.add(0, one);

            ModuleDataBean two = new ModuleDataBean();
            two.setModuleId(6793);
            two.setModuleName("性别转换");
            two.setDataType(2);
            two.setLayout(4);
            children.add(two);

            try {
                for (int ind = 0; ind < children.size(); ind++) {
                    if (Objects.equals(children.get(ind).getModuleName(), "动物脸")) {
                        children.remove(ind);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return children;
        }
    }

    private static class ContentModuleFilter implements Predicate<ModuleDataBean> {

        @Override
        public boolean test(ModuleDataBean moduleDataBean) throws Exception {
            return isContentModule(moduleDataBean);
        }

        /**
         * Null entries and the four listed ids are dropped. Other modules pass only with both data
         * type 2 and layout 4.
         */
        public boolean isContentModule(ModuleDataBean moduleDataBean) throws Exception {
            if (moduleDataBean == null) {
                return false;
            }

            switch (moduleDataBean.getModuleId()) {
                case 115003:
                case 115005:
                case 115007:
                case 115009:
                    return false;

                default:
                    return moduleDataBean.getDataType() == 2
                            && moduleDataBean.getLayout() == 4;
            }
        }
    }

    private class CatalogMapper implements Function<ModuleDataBean, FilterCatalog> {
        @Override
        public FilterCatalog apply(ModuleDataBean moduleDataBean) throws Exception {
            return toCatalog(moduleDataBean);
        }

        /**
         * Every catalog starts with an OriginalFilter at index 0.
         */
        public FilterCatalog toCatalog(ModuleDataBean moduleData) throws Exception {
            final BannerBean bannerInfo = moduleData.getBannerInfo();
            final FilterCatalog catalog = new FilterCatalog(moduleData.getModuleId(),
                    moduleData.getModuleName(),
                    bannerInfo == null ? null : bannerInfo.getIcon());
            catalog.addFilter(0, new OriginalFilter(getContext()));
            return catalog;
        }
    }

    private static class CatalogSorter implements Function<List<FilterCatalog>, List<FilterCatalog>> {
        @Override
        public List<FilterCatalog> apply(List<FilterCatalog> catalogs) throws Exception {
            return sortByPriority(catalogs);
        }

        // 将固定的几个分页移到列表最前面
        public List<FilterCatalog> sortByPriority(List<FilterCatalog> channels) throws Exception {
            FilterCatalog group1 = null;
            FilterCatalog group2 = null;
            FilterCatalog group3 = null; // 素描
            FilterCatalog group4 = null; // 性别转换
            FilterCatalog group5 = null;

            int count = 0;
            // Walks backwards so remove(index) does not shift entries not yet visited. Only
            // removals of 115021, 121741, 6791 and 6792 add to count; 6793 and every other id
            // leave it unchanged.
            for (int index = channels.size() - 1; index >= 0 && count < 5; index--) {
                int moduleId = channels.get(index).getId();
                switch (moduleId) {
                    case 115021:
                        group1 = channels.remove(index);
                        break;
                    case 121741:
                        group5 = channels.remove(index);
                        break;
                    case 6791:
                        group3 = channels.remove(index);
                        break;
                    case 6792:
                        group2 = channels.remove(index);
                        break;
                    case 6793:
                        group4 = channels.remove(index);
                        continue;
                    default:
                        continue;
                }
                count += 1;
            }

            if (group5 != null) {
                channels.add(0, group5);
            }
            if (group4 != null) {
                channels.add(0, group4);
            }
            if (group2 != null) {
                channels.add(0, group2);
            }
            if (group1 != null) {
                channels.add(0, group1);
            }
            if (group3 != null) {
                channels.add(0, group3);
            }
            return channels;
        }
    }

    private class ProcessorLoader implements Function<ModuleDataBean, List<Filter>> {
        @Override
        public List<Filter> apply(ModuleDataBean moduleDataBean) throws Exception {
            return buildProcessors(moduleDataBean);
        }

        /**
         * The result always holds the OriginalFilter first, even when contents is null or empty.
         * Only type-8 contents with non-null info are passed to the factory, and null filters from
         * the factory are dropped.
         */
        public List<Filter> buildProcessors(ModuleDataBean module) throws Exception {
            Context context = getContext();
            ArrayList<Filter> filters = new ArrayList<>();
            OriginalFilter original = new OriginalFilter(getContext());
            filters.add(original);

            List<ContentBean> contents = module.getContents();
            if (contents != null && contents.size() > 0) {
                for (ContentBean content : contents) {
                    if (content.getType() != 8) {
                        continue;
                    }
                    if (content.getContentInfo() == null) {
                        continue;
                    }

                    Filter filter = FilterFactory.createFilter(context, module, content, cacheKey);
                    if (filter != null) {
                        filters.add(filter);
                    }
                }
            }
            return filters;
        }
    }

    private class UnlockMarker implements Function<List<Filter>, List<Filter>> {
        private final int moduleId;

        @Override
        public List<Filter> apply(List<Filter> filters) throws Exception {
            return applyUnlockState(filters);
        }

        private UnlockMarker(int moduleId) {
            this.moduleId = moduleId;
        }

        // 分页已解锁时标记前若干项，再逐项标记已单独解锁的滤镜
        public List<Filter> applyUnlockState(List<Filter> filters) throws Exception {
            final int count = filters.size();
            if (count <= 0) {
                return filters;
            }

            int cursor = 0;
            switch (moduleId) {
                case 115021:
                    if (unlock.isUnlocked(1)) {
                        cursor = Math.min(4, count);
                    }
                    break;
                case 121741:
                    if (unlock.isUnlocked(7)) {
                        cursor = Math.min(4, count);
                    }
                    break;
                case 6791:
                    if (unlock.isUnlocked(2)) {
                        cursor = count;
                    }
                    break;
                case 6792:
                    if (unlock.isUnlocked(5)) {
                        cursor = count;
                    }
                    break;
                case 6793:
                    if (unlock.isUnlocked(8)) {
                        cursor = count;
                    }
                    break;
                default:
                    break;
            }

            for (int ind = 0; ind < cursor; ind++) {
                Filter filter = filters.get(ind);
                filter.setLockState(777);
            }

            for (int ind = 0; ind < count; ind++) {
                Filter filter = filters.get(ind);
                if (unlock.isUnlocked(filter.getUnlockKey())) {
                    filter.setLockState(777);
                }
            }
            return filters;
        }
    }
}

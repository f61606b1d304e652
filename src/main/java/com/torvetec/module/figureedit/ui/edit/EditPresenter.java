/*
 * Loads mould items for the edit screen through RxJava chains and merges them into one list that a
 * LiveData delivers to the activity. A root page is split into child modules, filtered by a VIP
 * flag, and each remaining module's page is loaded and mapped to MouldItems on an io thread. Each
 * module's list is stored by module id and re-merged. The selected currentItem always leads the
 * merged list, and unlockedIds keeps unlock state across reloads. The presenter also runs the
 * unlock dialog, saves bitmaps and trims the file cache on resume for non-VIP users.
 */
package com.torvetec.module.figureedit.ui.edit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.download.DownloadTask.DownloadCallback;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.util.ImageSaver;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.util.ZipUtils;
import com.torvetec.module.figureedit.transform.ChildModuleMapper;
import com.torvetec.module.figureedit.transform.ContentToMouldMapper;
import com.torvetec.module.figureedit.transform.ModuleContentMapper;
import com.torvetec.module.figureedit.transform.ModuleIdFilter;
import com.torvetec.module.figureedit.transform.ModuleToInfoMapper;
import com.torvetec.module.figureedit.transform.MouldToItemMapper;
import com.torvetec.module.figureedit.transform.MouldVipMapper;
import com.torvetec.module.figureedit.transform.MouldVisibleFilter;
import com.torvetec.module.figureedit.bean.ModuleInfo;
import com.torvetec.module.figureedit.bean.MouldItem;
import com.torvetec.module.figureedit.repository.MouldDownloader;
import com.torvetec.module.figureedit.repository.MouldModel;
import com.torvetec.module.figureedit.ui.other.SaveActivity;
import com.torvetec.module.framework.base.presenter.BasePresenter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EditPresenter extends BasePresenter<EditActivity> {
    /**
     * VIP status decides whether onResume trims the cache and whether an item is removed at once
     * instead of showing the unlock dialog.
     */
    private IVipService vipService = ServiceRouter.getService(IVipService.class);
    /**
     * Holds one list per module id, with currentItem removed. A new load for the same module
     * replaces its entry.
     */
    private Map<Integer, List<MouldItem>> itemsByPage = new HashMap<>();
    /**
     * Wrapped in a synchronized set because applyUnlockState reads it on an io thread while
     * unlockFigure adds to it from the dialog callback.
     */
    private Set<Integer> unlockedIds = Collections.synchronizedSet(new TreeSet<>());
    private MutableLiveData<List<MouldItem>> itemsLiveData = new MutableLiveData<>();
    private MouldModel figureRepository;
    private MouldDownloader downloadRepository;
    /**
     * Stays null until a non-null item is selected. Once set, it is put first in every merged list
     * and skipped inside the module lists.
     */
    private MouldItem currentItem;

    public EditPresenter(EditActivity activity) {
        super(activity);

        figureRepository = new MouldModel(getContext());
        downloadRepository = MouldDownloader.getInstance(getContext());
    }

    @Override
    public void onCreate() {
        // The activity is the lifecycle owner, so values posted by updateItems reach showMoulds
        // only while it is active. The latest value is delivered when it becomes active again.
        itemsLiveData.observe(view, this::deliverItems);
    }

    private void deliverItems(List<MouldItem> items) {
        if (items != null) {
            view.showMoulds(items);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a non-VIP user gets a cache trim each time the screen returns.
        if (!vipService.isVip()) {
            initData();
            cleanFigureCache();
        }
    }

    public void selectItem(MouldItem item) {
        // 选中元素优先显示
        if (item != null) {
            currentItem = item;
            // A null list stores nothing, so this only re-emits the current merge with the new
            // item first, before any network result arrives.
            updateItems(0, null);
        }
        // 加载元素
        loadNormalFigures();
    }

    public void selectLockedItem(MouldItem item) {
        if (item != null) {
            currentItem = item;
            updateItems(0, null);
        }

        loadVipFigures();
    }

    /**
     * Each child module that passes the filter triggers its own loadGroupFigures call, so the
     * shown list grows one module at a time.
     */
    public void loadNormalFigures() {
        final boolean vip = false;
        // Filtering and mapping run on io, and loadGroupFigures is called on the main thread.
        // Errors are dropped and the list is left unchanged.
        figureRepository.loadRootPage()
                .observeOn(Schedulers.io())
                .flatMapIterable(new ChildModuleMapper())
                .filter(new ModuleIdFilter(vip, 119825))
                .map(new ModuleToInfoMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadGroupFigures, EditPresenter::ignoreCacheError);
    }

    /**
     * Same chain as loadNormalFigures but with the filter's VIP flag set to true.
     */
    public void loadVipFigures() {
        final boolean vip = true;
        figureRepository.loadRootPage()
                .observeOn(Schedulers.io())
                .flatMapIterable(new ChildModuleMapper())
                .filter(new ModuleIdFilter(vip, 119825))
                .map(new ModuleToInfoMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadGroupFigures, EditPresenter::ignoreDownloadError);
    }

    public boolean isCached(String url) {
        return MouldDownloader.isDownloaded(url);
    }

    public boolean isDownloaded(String url) {
        return downloadRepository.isDownloading(url);
    }

    public void startDownload(String url) {
        downloadRepository.download(url);
    }

    public void downloadFigure(String url, DownloadCallback callback) {
        downloadRepository.addCallback(url, callback);
    }

    public void bindDownloadListener(String url, DownloadCallback listener) {
        downloadRepository.removeCallback(url, listener);
    }

    public void refreshFigures() {
        if (vipService.isVip()) {
            if (view != null) {
                view.onLoadFailed();
            }
        }

        view.onLoadFailed();
    }

    public void showUnlockDialog(MouldItem item) {
        // VIP users get no dialog: the item is removed from the view straight away, as
        // unlockFigure does.
        if (vipService.isVip()) {
            if (view != null) {
                view.removeMould(item.getMouldId());
            }
            return;
        }

        new CommonAlertDialog.Builder()
                .setType(102)
                .setTitle(view.getString(R.string.figure_module))
                .setMessage(view.getString(R.string.unlock_figure_confirm_dialog_title))
                .setOnButtonClickListener((dialog, v, buttonId) -> onUnlockDialogClick(item, dialog, v, buttonId))
                .show(view);
    }

    private void onUnlockDialogClick(MouldItem item, CommonDialog dialog, View v, int buttonId) {
        // Only the positive button unlocks; every button press dismisses the dialog.
        if (v.getId() == R.id.dialog_positive) {
            unlockFigure(item);
        }
        dialog.dismiss();
    }

    public void openSaveActivity(Uri uri, int code) {
        SaveActivity.start(view, uri, code);
    }

    public Single<Uri> saveBitmap(Bitmap bitmap) {
        // Saves into the FigureCache directory under a timestamp name; that directory is what
        // cleanFigureCache trims.
        return ImageSaver.saveToDirectory(view, getCachePath(), newImageName(), bitmap);
    }

    public Single<Uri> saveBitmapOnly(Bitmap bitmap) {
        return ImageSaver.saveImageForShare(view, bitmap);
    }

    public void cleanFigureCache() {
        // Single.just computes the path on the calling thread; only trimCacheDir runs on io.
        // Success and errors are both discarded.
        Single.just(getCachePath())
                .subscribeOn(Schedulers.io())
                .doOnSuccess(EditPresenter::trimCacheDir)
                .subscribe(path -> { }, EditPresenter::ignoreCacheError);
    }

    private static void trimCacheDir(String path) throws Exception {
        // 1000·60·60·24 = 86,400,000 ms, which fits in an int before it is widened to long.
        final long MS_IN_ONE_DAY = 1000 * 60 * 60 * 24;
        ZipUtils.deleteOldFiles(path, MS_IN_ONE_DAY);
    }

    /**
     * These empty handlers swallow failures so a broken module or cache step leaves the current
     * list as it is.
     */
    private static void ignoreLoadError(Throwable t) throws Exception {
    }

    private static void ignoreDownloadError(Throwable t) throws Exception {
    }

    private static void ignoreCacheError(Throwable t) throws Exception {
    }

    private void loadGroupFigures(ModuleInfo info) {
        // Captured so the result list can be filed under the module it came from.
        final int moduleId = info.moduleId;

        // Content becomes moulds, invisible moulds are dropped, VIP mapping is applied, and then
        // items get their unlock state. toList collects one list per module, delivered once on the
        // main thread.
        figureRepository.loadPage(moduleId)
                .observeOn(Schedulers.io())
                .flatMapIterable(new ModuleContentMapper())
                .map(new ContentToMouldMapper())
                .filter(new MouldVisibleFilter())
                .map(new MouldVipMapper())
                .map(new MouldToItemMapper())
                .map(this::applyUnlockState)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> onGroupLoaded(moduleId, items), EditPresenter::ignoreLoadError);
    }

    /**
     * 已经解锁过的元素设为解锁状态
     */
    private MouldItem applyUnlockState(MouldItem item) throws Exception {
        // Items are rebuilt on every load, so unlock state has to be reapplied from the id set.
        if (unlockedIds.contains(item.getMouldId())) {
            item.unlock();
        }
        return item;
    }

    private void onGroupLoaded(int moduleId, List<MouldItem> items) throws Exception {
        updateItems(moduleId, items);
    }

    /**
     * Gives ascending order of module ids.
     */
    private static int compareIndex(Integer i1, Integer i2) {
        return i1 - i2;
    }

    // Merges all pages in page order without duplicates, the current item first
    private void updateItems(int moduleId, List<MouldItem> items) {
        // The current item is removed from the incoming list so it is not shown twice.
        if (items != null) {
            items.remove(currentItem);
            itemsByPage.put(moduleId, items);
        }

        // Seeding the set with the current id makes the loop below skip any copy of it.
        Set<Integer> mouldIds = new HashSet<>();
        if (currentItem != null) {
            mouldIds.add(currentItem.getMouldId());
        }

        // HashMap key order is not defined, so the keys are sorted to give a stable order: lower
        // module ids come first.
        List<Integer> ids = new ArrayList<>(itemsByPage.keySet());
        Collections.sort(ids, EditPresenter::compareIndex);

        List<MouldItem> finalItems = new ArrayList<>();
        for (int id : ids) {
            List<MouldItem> finalItem = itemsByPage.get(id);

            if (finalItem != null && finalItem.size() > 0) {
                for (MouldItem item : finalItem) {
                    // The first occurrence of an id wins. For example, if module 3 has ids [5,7],
                    // module 9 has [7,8] and the current item is 8, the result is [8,5,7].
                    if (!mouldIds.contains(item.getMouldId())) {
                        mouldIds.add(item.getMouldId());
                        finalItems.add(item);
                    }
                }
            }
        }

        if (currentItem != null) {
            finalItems.add(0, currentItem);
        }

        // postValue allows a call from any thread. Several posts before the main thread runs are
        // collapsed into the last one.
        itemsLiveData.postValue(finalItems);
    }

    private void unlockFigure(MouldItem item) {
        if (vipService.isVip()) {
            if (this.view != null) {
                this.view.removeMould(item.getMouldId());
            }
            return;
        }

        final int id = item.getMouldId();
        // The id is recorded before removal so the next loadGroupFigures marks that mould
        // unlocked.
        unlockedIds.add(id);

        if (this.view != null) {
            this.view.removeMould(id);
        }
    }

    private String getCachePath() {
        // Resolves to the app files directory plus FigureCache, shared by saveBitmap and
        // cleanFigureCache.
        return new File(view.getFilesDir(), "/FigureCache").getPath();
    }

    private String newImageName() {
        return "Img_" + System.currentTimeMillis();
    }

    private void initData() {
    }
}

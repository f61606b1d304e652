/*
 * Presents a wallpaper detail screen. It keeps the list of wallpapers being shown, pages more of
 * them in through the like model, and runs download, save, share, set-as, like and edit actions on
 * items picked by list index. One constructor starts from a single map id with an empty list, so
 * loadInitialData loads just that wallpaper; the other takes a list from a list screen and shows
 * it at startPosition. The list is the shared state: loaders append to it or replace it, every
 * action reads it by the index `from`, and refreshChargeTypes re-marks its items after each
 * change. Actions that use the local file are meant to be reached through downloadAndApply, which
 * fetches the file first.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.presenter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.R;
import com.hd.wallpaper.backgrounds.livewallpaper.LiveWallpaperManager;
import com.hd.wallpaper.backgrounds.toast.WallpaperFiles;
import com.hd.wallpaper.backgrounds.category.bean.CategoryDetailBean;
import com.hd.wallpaper.backgrounds.category.view.CategoryDetailActivity;
import com.hd.wallpaper.backgrounds.wallpaperdetial.model.WallpaperLikeModel;
import com.hd.wallpaper.backgrounds.wallpaperdetial.model.bean.TagResourceResult;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallpaperDetailView;
import com.torvetec.module.common.base.presenter.CommonPresenter;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.WallpaperBean;
import com.torvetec.module.common.config.CacheDirs;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.unlock.IUnlock;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.util.ImageSaver;
import com.torvetec.module.common.util.ShareUtils;
import com.torvetec.module.common.util.WallpaperUtils;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The inherited view field is set to null in onDetach, so every callback here checks it before
 * touching the UI.
 */
public class WallpaperDetailPresenter extends CommonPresenter<WallpaperDetailView> implements WallpaperDetailContract {
    /**
     * 壁纸来源
     */
    private int sourceType;
    /**
     * 从列表点进详情，应该从哪页开始
     */
    private int startPosition;
    /**
     * Never null once a constructor has run, so the actions and loaders can index and iterate it
     * without a null check.
     */
    private List<ContentInfoBean> wallpapers;
    /**
     * Tracks the paging position and stores likes. It is built from a map id or from a tag id plus
     * a start page.
     */
    private final WallpaperLikeModel model;
    /**
     * Makes the first load call onPageSelected at most once; changeTag sets it back to true so the
     * new wallpaper gets selected.
     */
    private boolean firstLoad = true;
    /**
     * Stops a second load from starting while one is running. It is cleared when a result or an
     * error arrives, or when the model returns no Observable.
     */
    private boolean loading;
    /**
     * Set only by the list constructor; it stays 0 for a presenter built from a map id.
     */
    private int tagId;

    /**
     * Single-wallpaper entry. The list starts empty, which is what sends loadInitialData to
     * loadSpecifiedWallpaper.
     */
    public WallpaperDetailPresenter(WallpaperDetailView v, int sourceType, int mapId) {
        super(v);
        this.sourceType = sourceType;
        if (wallpapers == null) {
            wallpapers = new ArrayList<>();
        }
        refreshChargeTypes();
        model = new WallpaperLikeModel(getContext(), mapId);
    }

    /**
     * The String tag id goes to the model for paging, and the int form is kept for likes, tag
     * pages and reporting.
     */
    public WallpaperDetailPresenter(WallpaperDetailView v, List<ContentInfoBean> wallpapers, String tagId, int tagIdInt, int sourceType, int startPosition) {
        super(v);
        this.tagId = tagIdInt;
        this.sourceType = sourceType;
        this.startPosition = startPosition;
        this.wallpapers = wallpapers;
        if (this.wallpapers == null) {
            this.wallpapers = new ArrayList<>();
        }
        refreshChargeTypes();
        // Integer division by 12 gives the page the model continues from. For example, 30
        // passed-in items give 30 / 12 = 2, 13 give 1, and 12 or fewer give 0.
        model = new WallpaperLikeModel(getContext(), tagId, this.wallpapers.size() > 12 ? this.wallpapers.size() / 12 : 0);
    }

    private void reportEvent(String eventId, String source) {
    }

    @Override
    public void onActionSelected(int from, int actionType) {

    }

    /**
     * Fetches the model's next tag page, appends the wallpapers that are not already in the list,
     * and redraws the list.
     */
    @Override
    public void loadMoreWallpapers() {
        if (loading) return;
        Logger.debug("WallPaperDetial", "开始获取壁纸数据");
        loading = true;
        // A null Observable means the model has no further page, which is handled by the else
        // branch.
        Observable<TagResourceResult> observable = model.nextTagPage();
        if (observable != null) {
            observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<TagResourceResult>() {
                        @Override
                        public void onError(Throwable e) {
                            // Shows the error view through a main-thread hop; the state flags
                            // below are reset straight away.
                            Single.just(0)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(integer -> {
                                        if (view != null) {
                                            view.showErrorView(2, e.getMessage());
                                        }
                                    });
                            loading = false;
                            // 如果请求失败了，也应指向用户点开的 position
                            if (firstLoad) {
                                onPageSelected(startPosition);
                                firstLoad = false;
                            }
                        }

                        @Override
                        public void onNext(TagResourceResult tagResourceResult) {
                            // Each emitted page goes to handleResult; onComplete adds nothing.
                            handleResult(tagResourceResult);
                        }

                        public void handleResult(TagResourceResult tagResourceResult) {
                            if (tagResourceResult != null) {
                                if (tagResourceResult.getDatas() != null && !tagResourceResult.getDatas().isEmpty()) {
                                    // filterNewBeans drops items whose mapid is already listed, so
                                    // overlapping pages do not repeat items. The charge types are
                                    // then recomputed for the whole list.
                                    wallpapers.addAll(filterNewBeans(tagResourceResult.getDatas()));
                                    refreshChargeTypes();
                                }

                                if (firstLoad) {
                                    onPageSelected(startPosition);
                                    firstLoad = false;
                                }
                                // The list is redrawn from position 0. The model records the page
                                // id and page count it received, and the no-more-data footer is
                                // shown once it reports the end.
                                Single.just(0)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(integer -> {
                                            if (view != null) {
                                                view.showWallpapers(wallpapers, 0);
                                                if (model.updatePageAndCheckEnd(tagResourceResult.getPageid(), tagResourceResult.getPages())) {
                                                    view.showNoMoreData();
                                                }
                                            }
                                        });
                            } else {
                                // A null result shows the empty view only if nothing has been
                                // loaded yet, so pages already shown stay visible.
                                Single.just(0)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(integer -> {
                                            if (wallpapers.isEmpty() && view != null) {
                                                view.showEmptyView();
                                            }
                                        });
                            }
                            // The flag is cleared at once, before the posted UI work runs, so
                            // another page may be requested while that redraw is still pending.
                            loading = false;
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                    });
        } else {
            Logger.warn("WallPaperDetial", "没更多数据了");
            // Nothing was requested, so the flag is cleared and a first load still moves to the
            // page the user opened.
            loading = false;
            if (firstLoad) {
                onPageSelected(startPosition);
            }
        }
    }

    /**
     * Loads the single wallpaper for the model's current map id and makes it the only item in the
     * list. Both loadInitialData on an empty list and changeTag call this.
     */
    public void loadSpecifiedWallpaper() {
        if (loading) return;
        Logger.debug("WallPaperDetial", "开始加载指定壁纸");
        loading = true;
        Observable<ContentInfoBean> observable = model.loadContentByMapId();
        if (observable != null) {
            // No scheduler is applied here, so these callbacks run on whichever thread the model's
            // Observable emits on.
            observable.subscribe(new Observer<ContentInfoBean>() {
                @Override
                public void onError(Throwable e) {
                    Logger.warn("WallPaperDetial", "获取指定壁纸信息失败:" + e.getMessage());
                    if (view != null) {
                        // Error code 2 is used for a failed request, and code 3 below for a null
                        // wallpaper.
                        view.showErrorView(2, "");
                    }
                    loading = false;

                    if (firstLoad) {
                        // A failure on the first load is reported once, with the tag id and source
                        // "2".
                        reportEvent(tagId + "", "2");
                        firstLoad = false;
                    }
                }

                @Override
                public void onNext(ContentInfoBean bean) {
                    handleBean(bean);
                }

                public void handleBean(ContentInfoBean bean) {
                    if (bean != null) {
                        // The list is cleared before the add, so it always ends up holding exactly
                        // this wallpaper at index 0, which is the page selected below.
                        wallpapers.clear();
                        wallpapers.add(bean);
                        refreshChargeTypes();
                        if (firstLoad) {
                            onPageSelected(0);
                            firstLoad = false;
                        }
                        if (view != null) {
                            view.showWallpapers(wallpapers, 0);
                        }
                    } else {
                        if (view != null) {
                            view.showErrorView(3, "");
                        }
                    }

                    loading = false;
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            // Without a map id there is nothing to load, so the loading indicator is hidden and
            // the load counts as finished.
            Logger.warn("WallPaperDetial", "指定mapId为空");
            if (view != null) {
                view.hideLoading();
            }
            loading = false;
            firstLoad = false;
        }
    }

    public void onPageSelected(int position) {

    }

    /**
     * A map id of 0 is ignored. Otherwise the source type is reset and the first-load flag is set
     * again, so the replaced list selects its one wallpaper at index 0.
     */
    @Override
    public void changeTag(int mapId) {
        if (mapId == 0) return;
        sourceType = 0;
        firstLoad = true;
        model.setMapId(mapId);
        if (view != null) {
            view.showLoading();
        }
        // A load already running is not waited for, so the new mapId is loaded at once.
        loading = false;
        loadSpecifiedWallpaper();
    }

    /**
     * Shares the wallpaper's local file, then reports action "4" as finished. The file is expected
     * to be present already, which downloadAndApply sees to.
     */
    @Override
    public void shareWallpaper(int from) {
        ShareUtils.shareImage(getContext(), WallpaperFiles.getLocalPath(getContext(), wallpapers.get(from)), "Share Wallpaper To");
        if (view != null) {
            view.onActionFinished(true, "4");
        }
    }

    /**
     * Builds the like record from tagId and the wallpaper at `from`, and hands the model's result
     * to a separate handler for liking or unliking.
     */
    @Override
    public void setLiked(int from, boolean like) {
        if (like) {
            // A like saves and uploads; an unlike only removes the stored like. The callback reads
            // index from again, so the list must not shrink in between.
            model.saveAndUpload(WallpaperBean.getWallPagerBean(tagId, wallpapers.get(from)))
                    .subscribe((aBoolean, throwable) -> onLikeResult(from, aBoolean, throwable));
        } else {
            model.removeLike(WallpaperBean.getWallPagerBean(tagId, wallpapers.get(from)))
                    .subscribe((aBoolean, throwable) -> onUnlikeResult(from, aBoolean, throwable));
        }
    }

    /**
     * Acts only when a result value arrived; a throwable on its own is ignored. A false result for
     * an item that has config info only logs a warning, and the like count is not changed here.
     */
    private void onLikeResult(int from, Boolean aBoolean, Throwable throwable) throws Exception {
        if (view != null && aBoolean != null) {
            view.onActionFinished(false, "3");
            if (wallpapers.get(from).getContentConfigInfo() != null && !aBoolean) {
                Logger.warn("WallPaperDetial", "现在还不用上传:");
            }
        }
    }

    /**
     * Any result value, true or false, lowers the stored like count by one. For example, a count
     * of 10 becomes 9.
     */
    private void onUnlikeResult(int from, Boolean aBoolean, Throwable throwable) throws Exception {
        if (view != null && aBoolean != null) {
            ContentInfoBean bean = wallpapers.get(from);
            if (bean.getContentConfigInfo() != null) {
                bean.getContentConfigInfo().setLikeCount(bean.getContentConfigInfo().getLikeCount() - 1);
            }
        }
    }

    /**
     * Opens the photo editor with a file Uri of the local wallpaper and enter_from 9. A null item
     * at `from` opens nothing.
     */
    public void editPhoto(int from) {
        if (wallpapers.get(from) != null) {
            ServiceRouter.build("/photoedit", "/photoEditActivity")
                    .withParcelable("uri_image", Uri.fromFile(new File(WallpaperFiles.getLocalPath(getContext(), wallpapers.get(from)))))
                    .withInt("enter_from", 9)
                    .navigation();
        }
    }

    /**
     * The lock-screen change runs asynchronously, and the live wallpaper is set straight after
     * without waiting for its result.
     */
    @Override
    public void setAsLockAndLive(int from) {
        setAsLockScreen(from);
        Uri uri = Uri.fromFile(new File(WallpaperFiles.getLocalPath(getContext(), wallpapers.get(from))));
        LiveWallpaperManager.getInstance().setLiveWallpaper(getContext(), uri);
    }

    @Override
    public void setAsLiveWallpaper(int from) {
        Uri uri = Uri.fromFile(new File(WallpaperFiles.getLocalPath(getContext(), wallpapers.get(from))));
        Context context = getContext();
        // When the view is itself an activity, it is passed as the Context; otherwise the
        // presenter's context is used.
        if (view instanceof AppCompatActivity) {
            LogUtils.i("dev_", "setWallPaper by activity");
            context = (AppCompatActivity) view;
        }
        LiveWallpaperManager.getInstance().setLiveWallpaper(context, uri);
    }

    /**
     * Sets the local file as the lock screen; the outcome is handled by onSetLockScreenResult.
     */
    @Override
    public void setAsLockScreen(int from) {
        WallpaperUtils.setLockScreen(getContext(), Uri.fromFile(new File(WallpaperFiles.getLocalPath(getContext(), wallpapers.get(from)))))
                .subscribe((aBoolean, throwable) -> onSetLockScreenResult(aBoolean, throwable));
    }

    /**
     * Only a true value counts as success. A null or false value takes the failure branch, which
     * logs the throwable.
     */
    private void onSetLockScreenResult(Boolean aBoolean, Throwable throwable) throws Exception {
        if (aBoolean != null && aBoolean) {
            if (view != null) {
                view.hideLoading();
                view.onActionFinished(false, "5");
                view.showToast(getContext().getString(R.string.set_successful));
            }
        } else {
            if (view != null) {
                view.hideLoading();
                view.showToast(getContext().getString(R.string.set_failed));
            }
            Logger.warn("WallPaperDetial", "onSetLockScreen: " + throwable);
        }
    }

    /**
     * ignoreElement keeps only completion or error. Saving runs on the IO scheduler and the result
     * is delivered on the main thread, with a null argument meaning success.
     */
    @Override
    public void saveWallpaper(int from) {
        File file = new File(WallpaperFiles.getLocalPath(getContext(), wallpapers.get(from)));
        ImageSaver.saveToAlbum(getContext(), file).ignoreElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onSaveResult(null), failed -> onSaveResult(failed));
    }

    /**
     * A null argument means the save completed; otherwise the error is logged and a failure toast
     * is shown.
     */
    private void onSaveResult(Throwable failed) {
        if (failed != null) {
            Logger.warn("WallPaperDetial", "saveWallpaper: " + failed);
            if (view != null) {
                view.hideLoading();
                view.showToast(getContext().getString(R.string.save_failed));
            }
            return;
        }
        if (view != null) {
            view.hideLoading();
            view.showToast(getContext().getString(R.string.save_successed));
        }
    }

    public void onTagAction(int from, int action) {
    }

    /**
     * Shows a setting toast first, then sets the local file as the wallpaper. The outcome goes to
     * onSetLivePaperResult.
     */
    @Override
    public void setAsWallpaper(int from) {
        if (view != null) {
            view.showToast(getContext().getString(R.string.setting_wallpaper));
        }
        WallpaperUtils.setWallpaper(getContext(), Uri.fromFile(new File(WallpaperFiles.getLocalPath(getContext(), wallpapers.get(from)))))
                .subscribe((aBoolean, throwable) -> onSetLivePaperResult(aBoolean, throwable));
    }

    /**
     * Handles the result of setAsWallpaper. Both outcomes hide the loading indicator, and only a
     * failure is logged.
     */
    private void onSetLivePaperResult(Boolean aBoolean, Throwable throwable) throws Exception {
        if (aBoolean != null && aBoolean) {
            if (view != null) {
                view.hideLoading();
            }
        } else {
            if (view != null) {
                view.hideLoading();
            }
            Logger.warn("WallPaperDetial", "onSetLivePaperClick: " + throwable);
        }
    }

    /**
     * `position` indexes the tag list of the wallpaper at `from`, and that item must carry config
     * info with a tag list.
     */
    @Override
    public void openTagCategory(int from, int position) {
        CategoryDetailActivity.start(getContext(), new CategoryDetailBean(CategoryDetailBean.COMMON, tagId, wallpapers.get(from).getContentConfigInfo().getTagList().get(position)));
    }

    /**
     * Makes sure the wallpaper's file is cached, then runs the chosen action: 8 set wallpaper, 6
     * save, 1 share, 9 edit, 5 lock screen, 4 live, 3 lock and live. Any other code, such as 0,
     * only downloads. An empty URL does nothing.
     */
    @Override
    public void downloadAndApply(int from, int action) {
        String downloadUrl = WallpaperFiles.getDownloadUrl(getContext(), wallpapers.get(from));
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (!WallpaperFiles.hasCachedFile(getContext(), downloadUrl)) {
                Logger.debug("WallPaperDetial", "开始下载");
                if (view != null) view.showLoading();
                // The file name runs from the last separator up to the last dot, if that dot comes
                // after the separator, and otherwise to the end. For example, "x/y/pic.jpg" gives
                // "/pic", and "x.y/pic" gives "/pic" because its dot comes before the separator.
                ImageSaver.download(
                        getContext(),
                        CacheDirs.WALLPAPER_DIR,
                        downloadUrl.substring(downloadUrl.lastIndexOf(File.separator), downloadUrl.lastIndexOf(".") > downloadUrl.lastIndexOf(File.separator) ? downloadUrl.lastIndexOf(".") : downloadUrl.length()),
                        downloadUrl)
                        .subscribe(new DisposableSingleObserver<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                handleDownloaded(uri);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.debug("WallPaperDetial", "下载失败");
                                if (view != null) {
                                    view.hideLoading();
                                    // Only save (6) and edit (9) show a failure toast; the other
                                    // actions just hide the loading indicator.
                                    switch (action) {
                                        case 6:
                                            view.showToast(getContext().getString(R.string.save_failed));
                                            break;
                                        case 9:
                                            view.showToast(getContext().getString(R.string.save_failed));
                                            break;
                                    }
                                }
                            }

                            public void handleDownloaded(Uri result) {
                                Logger.debug("WallPaperDetial", "下载成功");
                                if (view != null) {
                                    view.onWallpaperDownloaded(from);
                                    view.hideLoading();
                                }
                                // Applying actions are tagged with onTagAction 1 and saving with 2
                                // before they run. Share and edit are not tagged.
                                switch (action) {
                                    case 8:
                                        onTagAction(from, 1);
                                        setAsWallpaper(from);
                                        break;
                                    case 6:
                                        onTagAction(from, 2);
                                        saveWallpaper(from);
                                        break;
                                    case 1:
                                        shareWallpaper(from);
                                        break;
                                    case 9:
                                        editPhoto(from);
                                        break;
                                    case 5:
                                        onTagAction(from, 1);
                                        setAsLockScreen(from);
                                        break;
                                    case 4:
                                        onTagAction(from, 1);
                                        setAsLiveWallpaper(from);
                                        break;
                                    case 3:
                                        onTagAction(from, 1);
                                        setAsLockAndLive(from);
                                        break;
                                }
                            }
                        });

            } else {
                // The file is already cached, so the action runs at once, without onTagAction, and
                // the view is told afterwards that the file is downloaded.
                switch (action) {
                    case 8:
                        setAsWallpaper(from);
                        break;
                    case 6:
                        saveWallpaper(from);
                        break;
                    case 1:
                        shareWallpaper(from);
                        break;
                    case 9:
                        editPhoto(from);
                        break;
                    case 5:
                        setAsLockScreen(from);
                        break;
                    case 4:
                        setAsLiveWallpaper(from);
                        break;
                    case 3:
                        setAsLockAndLive(from);
                        break;
                }
                if (view != null) {
                    view.onWallpaperDownloaded(from);
                }
            }
        }
    }

    /**
     * An empty list means the presenter was built from a map id, so that wallpaper is fetched.
     * Otherwise the passed-in list is shown at startPosition.
     */
    @Override
    public void loadInitialData() {
        if (view != null) {
            if (wallpapers == null || wallpapers.isEmpty()) {
                view.showLoading();
                loadSpecifiedWallpaper();
            } else {
                view.showWallpapers(wallpapers, startPosition);
                if (firstLoad) {
                    onPageSelected(startPosition);
                    firstLoad = false;
                }
            }
        }
    }

    /**
     * Releases the model and drops the view, so callbacks that arrive later skip all UI work.
     */
    @Override
    public void onDetach() {
        model.release();
        view = null;
    }

    /**
     * Compares each incoming mapid only against the current list, not against other incoming
     * items. For example, a list holding {1, 2} with incoming {2, 3, 3} yields {3, 3}.
     */
    private Collection<? extends ContentInfoBean> filterNewBeans(List<ContentInfoBean> wallpapers) {
        List<ContentInfoBean> beans = new ArrayList<>();
        if (wallpapers != null && !wallpapers.isEmpty()) {
            for (ContentInfoBean wallpaper : wallpapers) {
                boolean unique = true;
                for (ContentInfoBean oldWallpaper : this.wallpapers) {
                    if (oldWallpaper.getMapid() == wallpaper.getMapid()) {
                        unique = false;
                    }
                }
                if (unique) {
                    beans.add(wallpaper);
                }
            }
        }
        return beans;
    }

    @Override
    public int getTagId() {
        return tagId;
    }

    /**
     * Recomputes every item's charge type: 1 when the user is not VIP and the item is not
     * unlocked, otherwise 0. A VIP user therefore gets 0 on all items.
     */
    private void refreshChargeTypes() {
        if (wallpapers == null) return;
        IVipService vipService = ServiceRouter.getService(IVipService.class);
        IUnlock unlock = ServiceRouter.getService(IUnlock.class);
        for (ContentInfoBean bean : wallpapers) {
            // 非 VIP 且未解锁的壁纸需要收费
            boolean locked = !vipService.isVip() && !unlock.isUnlocked(bean.getMapid());
            bean.setChargetype(locked ? 1 : 0);
        }
    }
}

/*
 * Backs the wallpaper detail screen: it pages through a tag's resources from the remote source,
 * fetches a single item by mapId, and keeps likes in the local database. Tag paging and
 * single-item loading share the same paging fields, and loading by mapId clears the tag state, so
 * nextTagPage returns null afterwards. When a like is saved, the like time goes into shared
 * preferences only if no earlier time is pending, and a deferred upload is scheduled from that
 * time. uploadPendingLikes later reads that time and either marks the pending likes as uploaded or
 * reschedules.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.model;

import android.content.Context;
import android.text.TextUtils;

import com.hd.wallpaper.backgrounds.wallpaperdetial.model.bean.TagResourceResult;
import com.hd.wallpaper.backgrounds.wallpaperdetial.model.local.sp.LikeTimePrefs;
import com.hd.wallpaper.backgrounds.wallpaperdetial.model.remote.WallpaperRemoteSource;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.WallpaperBean;
import com.torvetec.module.common.base.model.local.WallPaperDbHelper;
import com.torvetec.module.common.base.model.local.LikeWallpaperDao;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WallpaperLikeModel extends BaseModel {

    /**
     * The casts of spStore, database and remoteSource below rely on these factories producing
     * LikeTimePrefs, LikeWallpaperDao and WallpaperRemoteSource, so any override of the protected
     * create methods must keep those types.
     */
    @Override
    protected SharedPrefModel createSpStore() {
        return createLikeTimePrefs();
    }

    @Override
    protected LocalDatabase createDatabase() {
        return createLocalDatabase();
    }

    @Override
    protected com.torvetec.module.framework.base.model.remote.net.HttpModel createRemoteSource() {
        return createWallpaperRemote();
    }

    /**
     * Zero means no single item is set, and loadContentByMapId then returns null.
     */
    private int mapId;
    private String tagId;
    /**
     * The last page loaded for tagId; nextTagPage requests pageId + 1, so a new tag model with
     * pageId 0 asks for page 1.
     */
    private int pageId;
    /**
     * The total page count reported back through updatePageAndCheckEnd; 0 means unknown and turns
     * off the last-page check in nextTagPage.
     */
    private int maxPage;

    /**
     * Starts tag paging; mapId stays 0, so loadContentByMapId returns null for this instance until
     * setMapId is called.
     */
    public WallpaperLikeModel(Context context, String tagId, int pageId) {
        super(context);
        this.tagId = tagId;
        this.pageId = pageId;
    }

    /**
     * tagId stays null here, so nextTagPage returns null for this instance.
     */
    public WallpaperLikeModel(Context context, int mapId) {
        super(context);
        this.mapId = mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    protected LikeTimePrefs createLikeTimePrefs() {
        return new LikeTimePrefs(context);
    }

    protected LikeWallpaperDao createLocalDatabase() {
        return new LikeWallpaperDao(new WallPaperDbHelper(context));
    }

    protected WallpaperRemoteSource createWallpaperRemote() {
        return new WallpaperRemoteSource(context);
    }

    /**
     * 获取当前标签（tagId）对应资源的下一页数据
     * @return 初始化时没传入tagId，或当前页为最后一页，则返回空（表示没有下一页
     */
    public Observable<TagResourceResult> nextTagPage() {
        if (TextUtils.isEmpty(tagId)) {
            return null;
        }

        // Stops only once both counters are known: pageId 3 with maxPage 3 returns null, while
        // maxPage 0 lets page pageId + 1 load.
        if (pageId != 0 && maxPage != 0 && pageId >= maxPage) {
            return null;
        }

        return ((WallpaperRemoteSource)remoteSource).searchTagResources(pageId + 1, tagId);
    }

    /**
     * 根据mapId获取资源信息。
     * 通过本方法获取资源后，tagId会清空，并触发方法nextTagPage返回null。
     */
    public Observable<ContentInfoBean> loadContentByMapId() {
        if (mapId == 0) {
            return null;
        }
        this.tagId = "";
        // The counters are reset as well, so no old last-page state remains after switching to
        // single-item loading.
        pageId = 0;
        maxPage = 0;
        return ((WallpaperRemoteSource)remoteSource).fetchContentInfo(mapId);
    }

    /**
     * 根据当前页与最大页数更新页码、最大页数。
     *
     * @return 是否最后一页
     */
    public boolean updatePageAndCheckEnd(int currentPage, int maxPage) {
        // For example, currentPage 2 with maxPage 5 returns false and currentPage 5 with maxPage 5
        // returns true; a maxPage of 0 makes any page count as the end.
        this.pageId = currentPage;
        this.maxPage = maxPage;
        return pageId >= this.maxPage;
    }

    /**
     * 获取用户历史点赞壁纸
     */
    public Single<List<WallpaperBean>> loadLikedWallpapers() {
        return ((LikeWallpaperDao)database).getLikedWallpapers();
    }

    public Single<Boolean> removeLike(WallpaperBean wallpaper) {
        return ((LikeWallpaperDao)database).removeLike(wallpaper.getMapId());
    }

    public Single<Boolean> removeLikes(final List<WallpaperBean> likes) {
        // Joins every mapId into one comma-separated string (ids 7, 12 and 30 give "7,12,30") for
        // a single DAO call; an empty list reduces to the seed "", which is still passed on.
        return Observable.just(likes)
                .observeOn(Schedulers.io())
                .flatMap((Function<List<WallpaperBean>, ObservableSource<WallpaperBean>>) Observable::fromIterable)
                .reduce("", (BiFunction<String, WallpaperBean, String>) (mapIds, item) ->
                        mapIds.equals("") ? String.valueOf(item.getMapId()) : mapIds + "," + item.getMapId())
                .flatMap((Function<String, SingleSource<Boolean>>) likeIds -> ((LikeWallpaperDao)database).removeLikes(likeIds));
    }

    /**
     * 保存点赞信息
     */
    public Single<Boolean> saveAndUpload(WallpaperBean wallpaper) {
        // Writes the like first, then reads the stored last-like time; the rest of the chain
        // decides whether this like opens a new upload window.
        return ((LikeWallpaperDao)database).updateLike(wallpaper)
                .observeOn(Schedulers.io())
                .flatMap(((Function<Boolean, SingleSource<Long>>) aBoolean -> ((LikeTimePrefs)spStore).loadLastLikeTime()))
                .map((Function<Long, Boolean>) time -> time == 0)
                .observeOn(Schedulers.io())
                .flatMap((Function<Boolean, SingleSource<Long>>) liked -> {
                    // Only the first like of a window stores the current time; later likes emit 0,
                    // so the window keeps its original start.
                    if (liked) {
                        Logger.debug("WallPaperDetial", "保存点赞时间");
                        return ((LikeTimePrefs)spStore).saveLastLikeTime(System.currentTimeMillis());
                    } else {
                        return Single.just(0L);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap((Function<Long, SingleSource<Boolean>>) time -> {
                    // A positive value is the timestamp just saved: the scheduler gets it once per
                    // window and the result is true, otherwise false, delivered on the main
                    // thread.
                    if (time > 0) {
                        new com.hd.wallpaper.backgrounds.wallpaperdetial.LikeUploadScheduler(context.getApplicationContext())
                                .schedule(time);
                        return Single.just(true);
                    } else {
                        return Single.just(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询资源是否被点赞
     * @return true 点赞; false 未点赞
     */
    public Single<Boolean> queryLiked(int mapId) {
        return ((LikeWallpaperDao)database).query(mapId);
    }

    /**
     * 距上次点赞超过8小时时，将未上传的点赞壁纸标记为已上传。
     */
    public void uploadPendingLikes() {
        // Taken once, before the asynchronous read, so elapsed time is measured from the moment
        // this method was called.
        final long time = System.currentTimeMillis();

        ((LikeTimePrefs)spStore).loadLastLikeTime()
                .subscribeOn(Schedulers.io())
                .subscribe((lastTime, e) -> {
                    // lastTime is null only when the read failed, and in that case nothing further
                    // happens.
                    if (lastTime != null) {
                        if (lastTime == 0) {
                            Logger.info("WallPaperDetial", "8小时内无点赞壁纸");
                        }

                        // 8 * 60 * 60 * 1000 is eight hours in milliseconds; a stored 0 also
                        // passes this check, so with nothing pending the database is still
                        // scanned.
                        if (time - lastTime > 8 * 60 * 60 * 1000) {
                            // 超过8小时，统计未上传的点赞壁纸
                            ((LikeTimePrefs)spStore).saveLastLikeTime(0).observeOn(Schedulers.io())
                                    .flatMap((Function<Long, SingleSource<List<WallpaperBean>>>) t -> loadLikedWallpapers())
                                    .observeOn(Schedulers.io())
                                    .toObservable()
                                    .flatMap((Function<List<WallpaperBean>, ObservableSource<WallpaperBean>>) Observable::fromIterable)
                                    .filter((Predicate<WallpaperBean>) wallpaperBean -> wallpaperBean.getIsUploaded() == 0)
                                    .map((Function<WallpaperBean, Boolean>) this::uploadLike)
                                    .subscribe();
                        } else {
                            // Still within eight hours, so the upload is rescheduled from the
                            // original timestamp.
                            new com.hd.wallpaper.backgrounds.wallpaperdetial.LikeUploadScheduler(context.getApplicationContext()).schedule(lastTime);
                        }
                    }
                });
    }

    /**
     * Builds the statistics fields for logging (chargeType 0 gives free "1", any other value gives
     * "2"), then sets isUploaded to 1 and writes the bean back so later scans filter it out.
     */
    private Boolean uploadLike(WallpaperBean bean) throws Exception {
        final String from = "" + bean.getModuleId();
        final String mapId = "" + bean.getMapId();
        final String free = bean.getChargeType() == 0 ? "1" : "2";
        Logger.debug("WallPaperDetial", "上传点赞统计,mapId=" + mapId + ", moduleId=" + from + " ,free = " + free);
        bean.setIsUploaded(1);
        ((LikeWallpaperDao)database).updateLike(bean).subscribe();
        return true;
    }
}

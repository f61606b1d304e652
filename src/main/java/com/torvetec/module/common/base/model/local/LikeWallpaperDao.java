/*
 * Data access for the like_wallpaper table, which stores the full WallpaperBean of each liked
 * wallpaper under _id equal to its map id. Each public method wraps a private blocking helper in
 * an RxJava Single: it starts from a fixed value, switches to Schedulers.io() for the database
 * work and delivers the result on the Android main thread. Writes build their rows with
 * toContentValues, which names each column. Reads go through toWallpaperList, which takes columns
 * by position from an all-column query and so depends on the table's column order.
 */
package com.torvetec.module.common.base.model.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.torvetec.module.common.base.model.bean.WallpaperBean;
import com.torvetec.module.framework.base.model.local.database.BaseDatabaseHelper;
import com.torvetec.module.framework.base.model.local.database.BaseDatabaseModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LikeWallpaperDao extends BaseDatabaseModel {
    public LikeWallpaperDao(BaseDatabaseHelper databaseHelper) {
        super(databaseHelper);
    }

    /**
     * 更新数据库中的like状态
     * @param wallpaper
     */
    public Single<Boolean> updateLike(WallpaperBean wallpaper){
        // The Single starts with the map id, which upsertLike uses as the _id argument of its
        // where clause.
        return Single.just(wallpaper.getMapId())
                .observeOn(Schedulers.io())
                .map(i -> this.upsertLike(wallpaper, i))
                .observeOn(AndroidSchedulers.mainThread());
    }


    private Boolean upsertLike(WallpaperBean wallpaper, Integer i) throws Exception {
        ContentValues contentValues = toContentValues(wallpaper);

        String likeWhere = "_id=?";

        // The row is matched on _id=? with the map id as the argument. A result of 0 or more
        // counts as success.
        long affectRows = databaseHelper.updateOrInsert("like_wallpaper", contentValues, likeWhere,
                new String[] { i+"" });
        return affectRows >= 0;
    }

    /**
     * 删除喜欢
     * @param wallpaperId
     */
    public Single<Boolean> removeLike(int wallpaperId){
        return Single.just(wallpaperId)
                .observeOn(Schedulers.io())
                .map(this::deleteLike)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Boolean deleteLike(Integer wallpaperId) throws Exception {
        String whereClause = "_id =?";
        // Success means at least one row was removed, so a wallpaper that was not liked gives
        // false.
        int count = databaseHelper.delete("like_wallpaper", whereClause,
                new String[]{wallpaperId+""});
        return count > 0;
    }

    /**
     * 删除
     * @param idSet
     */
    public Single<Boolean> removeLikes(String idSet){
        // Builds one OR clause from a comma-separated id list, each id quoted by sqlEscapeString.
        // For example, "3,7" becomes _id = '3' OR _id = '7'; an empty string still splits into one
        // element and gives _id = ''.
        return Observable.just(idSet)
                .observeOn(Schedulers.io())
                .map(s -> s.split(","))
                .flatMap(Observable::fromArray)
                .map(s -> "_id = " + DatabaseUtils.sqlEscapeString(s))
                .reduce((s, s2) -> s + " OR " + s2)
                .toSingle()
                .map(this::deleteWhere)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Boolean deleteWhere(String whereClause) throws Exception {
        // The arguments are null because the ids are already escaped and written into whereClause.
        int count = databaseHelper.delete("like_wallpaper", whereClause, null);
        return count > 0;
    }

    /**
     * 获取喜欢的壁纸
     */
    public Single<List<WallpaperBean>> getLikedWallpapers(){
        return Single.just(1)
                .observeOn(Schedulers.io())
                .map(this::queryLikedWallpapers)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private List<WallpaperBean> queryLikedWallpapers(Integer ii) throws Exception {

        // Selects all columns, newest first by add_time, which is what toWallpaperList's
        // positional reads expect.
        Cursor cursor = databaseHelper.query("like_wallpaper", null, null, null, "add_time DESC");
        return toWallpaperList(cursor);
    }

    /**
     * 查询喜欢此项
     * @param wallpaperId
     */
    public Single<Boolean> query(int wallpaperId){
        return Single.just(wallpaperId)
                .observeOn(Schedulers.io())
                .map(i -> this.hasLike(wallpaperId, i))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Boolean hasLike(int wallpaperId, Integer i) throws Exception {
        int likeId = 0;

        String likeWhere = "_id=?";
        Cursor cursor = databaseHelper.query("like_wallpaper",
                new String[] { "_id" },
                likeWhere,
                new String[] { wallpaperId + "" },
                null);

        try {
            if (cursor != null) {
                try {
                    // Keeps the _id of the last matching row; with no match, likeId stays 0.
                    while (cursor.moveToNext()) {
                        likeId = cursor.getInt(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // The cursor is closed even if reading throws. A read error is printed and leaves
            // likeId at its last value.
            closeCursor(cursor);
        }

        return likeId == wallpaperId;
    }

    private List<WallpaperBean> toWallpaperList(Cursor cursor) {
        if (cursor == null) {
            return new ArrayList<>();
        }

        // Positions 0 to 15 are mapped to bean fields in order, starting with the map id. A read
        // error stops the loop, and the rows read so far are still returned.
        List<WallpaperBean> list = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                WallpaperBean bean = new WallpaperBean();
                bean.setMapId(cursor.getInt(0));
                bean.setPrice(cursor.getString(1));
                bean.setPreview(cursor.getString(2));
                bean.setDPreview(cursor.getString(3));
                bean.setDownloadUrl(cursor.getString(4));
                bean.setVideoUrl(cursor.getString(5));
                bean.setDesignerHead(cursor.getString(6));
                bean.setDesignerName(cursor.getString(7));
                bean.setTagIds(cursor.getString(8));
                bean.setTags(cursor.getString(9));
                bean.setLikeCount(cursor.getInt(10));
                bean.setDownloadCount(cursor.getInt(11));
                bean.setIsUploaded(cursor.getInt(12));
                bean.setModuleId(cursor.getInt(13));
                bean.setmAddDbTime(cursor.getLong(14));
                bean.setChargeType(cursor.getInt(15));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return list;
    }


    private ContentValues toContentValues(WallpaperBean bean) {
        ContentValues values = new ContentValues();
        // A null bean yields empty ContentValues.
        if (bean != null) {
            values.put("_id", bean.getMapId());
            values.put("price", bean.getPrice());
            values.put("preview", bean.getPreview());
            values.put("dpreview", bean.getDPreview());
            values.put("download_url", bean.getDownloadUrl());
            values.put("video_url", bean.getVideoUrl());
            values.put("designer_head", bean.getDesignerHead());
            values.put("designer_name", bean.getDesignerName());
            values.put("tag_ids", bean.getTagIds());
            values.put("tags", bean.getTags());
            values.put("download_count", bean.getDownloadCount());
            values.put("like_count", bean.getLikeCount());
            values.put("is_upload", bean.getIsUploaded());
            values.put("module_id", bean.getModuleId());
            // A bean without an add time (0) gets the current time, so a new like sorts first in
            // queryLikedWallpapers. An existing time is kept when the bean is saved again.
            long addTime = bean.getmAddDbTime()==0 ? System.currentTimeMillis() : bean.getmAddDbTime();
            values.put("add_time", addTime);
            values.put("charge_type", bean.getChargeType());
        }
        return values;
    }

}

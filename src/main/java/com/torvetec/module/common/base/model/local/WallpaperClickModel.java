/*
 * Singleton store of which wallpapers the user has clicked, backed by the new_wallpaper_clicked
 * table with one map_id and click time per row. markClicked writes and isNotClicked reads; each
 * does its database work on Schedulers.io() and delivers the result on the Android main thread.
 */
package com.torvetec.module.common.base.model.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torvetec.module.framework.base.model.local.database.BaseDatabaseHelper;
import com.torvetec.module.framework.base.model.local.database.BaseDatabaseModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WallpaperClickModel extends BaseDatabaseModel {

    /**
     * volatile for the double-checked locking in getInstance. The first caller's Context builds
     * the WallPaperDbHelper, and Context arguments from later calls are ignored.
     */
    public static volatile WallpaperClickModel instance;

    public static WallpaperClickModel getInstance(Context context) {
        if(instance == null) {
            synchronized (WallpaperClickModel.class) {
                if(instance == null) {
                    instance = new WallpaperClickModel(new WallPaperDbHelper(context));
                }
            }
        }
        return instance;
    }

    private WallpaperClickModel(BaseDatabaseHelper databaseHelper) {
        super(databaseHelper);
    }

    public Single<Boolean> markClicked(int mapId) {
        return Single.just(0).observeOn(Schedulers.io()).map(i -> this.saveClick(mapId, i)).observeOn(AndroidSchedulers.mainThread());
    }

    private Boolean saveClick(int mapId, Integer i) throws Exception {
        ContentValues contentValues = buildClickValues(mapId, System.currentTimeMillis());

        String clickWhere = "map_id=?";

        // The row is matched on map_id, and the values written carry a fresh clicked_time. -1
        // counts as failure; any other result counts as success.
        long affectRows = databaseHelper.updateOrInsert("new_wallpaper_clicked",
                contentValues, clickWhere, new String[] { mapId+"" });
        return affectRows != -1;
    }

    public Single<Boolean> isNotClicked(int mapId) {
        return Single.just(0).observeOn(Schedulers.io()).map(i -> this.checkNotClicked(mapId, i)).observeOn(AndroidSchedulers.mainThread());
    }

    private Boolean checkNotClicked(int mapId, Integer i) throws Exception {
        String clickWhere = "map_id=?";

        Cursor cursor = databaseHelper.query("new_wallpaper_clicked",
                new String[] {"map_id"},
                clickWhere, new String[] { mapId+"" }, null);

        // Any row for the id means the wallpaper was clicked, so the result is true only when the
        // query finds nothing. A null cursor also reads as not clicked.
        boolean clicked = cursor != null && cursor.moveToNext();
        if (cursor != null) {
            cursor.close();
        }

        return !clicked;
    }


    private ContentValues buildClickValues(int mapId, long clickTime) {
        ContentValues values = new ContentValues();
        values.put("map_id", mapId);
        values.put("clicked_time", clickTime);
        return values;
    }
}

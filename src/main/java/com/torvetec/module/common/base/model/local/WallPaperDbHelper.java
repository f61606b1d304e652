package com.torvetec.module.common.base.model.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torvetec.module.framework.base.model.local.database.BaseDatabaseHelper;

/**
 * The liked wallpapers and the clicked new wallpapers. LikeWallpaperDao reads like_wallpaper by
 * column position, so the column order here is the one it reads.
 */
public class WallPaperDbHelper extends BaseDatabaseHelper {

    public WallPaperDbHelper(Context context) {
        super(context, "wallpaper.db", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE like_wallpaper (_id INTEGER PRIMARY KEY, price TEXT, preview TEXT, dpreview TEXT,"
                + " download_url TEXT, video_url TEXT, designer_head TEXT, designer_name TEXT, tag_ids TEXT, tags TEXT,"
                + " like_count INTEGER, download_count INTEGER, is_upload INTEGER, module_id INTEGER, add_time INTEGER,"
                + " charge_type INTEGER)");
        db.execSQL("CREATE TABLE new_wallpaper_clicked (map_id INTEGER PRIMARY KEY, clicked_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

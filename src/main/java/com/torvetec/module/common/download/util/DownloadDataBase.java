/*
 * Provides one SQLite helper for the download module. On first creation it makes the downloadinfo
 * table used by DownloadInfoTable and a plugin_updateinfo table. The schema is at version 1 with
 * no upgrade steps registered.
 */
package com.torvetec.module.common.download.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cs.bd.commerce.util.io.DataBaseHelper;

import java.util.ArrayList;

public class DownloadDataBase extends DataBaseHelper {
    private static volatile DownloadDataBase instance = null;

    private DownloadDataBase(Context context) {
        super(context, "my_download_data.db", 1);
    }

    /**
     * The context from the first call is kept for the life of the process; later calls ignore
     * their argument.
     */
    public static DownloadDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDataBase.class) {
                if (instance == null) {
                    instance = new DownloadDataBase(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreateTables(SQLiteDatabase db) {
        // id is declared INTEGER PRIMARY KEY, so a row inserted with an explicit id keeps it, and
        // DownloadInfoTable looks rows up by that column.
        db.execSQL("create table downloadinfo (id INTEGER PRIMARY KEY , url text, filepath text, filesize int, downloadedbytes int, status numberic)");
        db.execSQL("create table plugin_updateinfo (pkgname text, versioncode int, downloaded numberic, json text)");
    }

    /**
     * Returns the same name and version that the constructor passes to the superclass, so both
     * places change together.
     */
    @Override
    public String getDbName() {
        return "my_download_data.db";
    }

    @Override
    public int getDbCurrentVersion() {
        return 1;
    }

    /**
     * No upgrade steps are registered, so a version bump comes with none.
     */
    @Override
    public void onAddUpgrades(ArrayList<UpgradeDB> allUpgradeDB) {
    }
}

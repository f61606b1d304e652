/*
 * Converts DownloadInfo objects to and from rows of the downloadinfo table and wraps insert,
 * query, update and delete on it. Rows are keyed by the info id, which each statement puts into
 * the where clause as "id=" followed by the number. Failures are printed and turned into null, -1
 * or a plain return instead of being thrown, so callers such as DownloadWorker carry on.
 */
package com.torvetec.module.common.download.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.io.DataBaseHelper;
import com.cs.bd.commerce.util.io.DatabaseException;

public class DownloadInfoTable {
    /**
     * Returns null for a null info. Otherwise it fills all six columns, reading the byte counts
     * from package fields and the rest through getters.
     */
    public static ContentValues toContentValues(DownloadInfo info) {
        if (info == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("url", info.getUrl());
        values.put("filepath", info.getFilePath());
        values.put("filesize", info.fileSize);
        values.put("downloadedbytes", info.downloadedBytes);
        values.put("status", info.getStatus());
        return values;
    }

    public static DownloadInfo query(DataBaseHelper dbHelper, long id) {
        LogUtils.i("dydownload", "DownloadInfoTable#query() called with: id = [" + id + "]");
        // The column order must match the constructor arguments below, which read positions 0 to 5
        // as id, url, path, size, downloaded bytes and status.
        String[] projection = new String[]{
                "id",
                "url",
                "filepath",
                "filesize",
                "downloadedbytes",
                "status",
        };
        String where = "id=" + id;
        Cursor c = dbHelper.query("downloadinfo", projection, where, (String[]) null, (String) null);
        if (c == null) {
            return null;
        }

        DownloadInfo result = null;
        try {
            // Only the first row is read; with no row, or if reading throws, the result stays
            // null.
            if (c.moveToFirst()) {
                result = new DownloadInfo(
                        c.getLong(0),
                        c.getString(1),
                        c.getString(2),
                        c.getLong(3),
                        c.getLong(4),
                        c.getInt(5)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Once a cursor is obtained, it is closed on every path, including after a failed
            // read.
            c.close();
        }

        return result;
    }

    /**
     * Returns -1 for a null info or when the helper throws DatabaseException; otherwise returns
     * the helper's insert result.
     */
    public static long insert(DataBaseHelper dbHelper, DownloadInfo info) {
        if (info == null) {
            return -1;
        }
        long id = -1;
        try {
            id = dbHelper.insert("downloadinfo", toContentValues(info));
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Any exception is printed and swallowed, and the caller gets no result either way.
     */
    public static void delete(DataBaseHelper dbHelper, long id) {
        try {
            dbHelper.delete("downloadinfo", "id=" + id, (String[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites every column of the row matching info.id. Only DatabaseException is caught, so
     * other exceptions reach the caller.
     */
    public static void update(DataBaseHelper dbHelper, DownloadInfo info) {
        if (info == null) {
            return;
        }
        try {
            dbHelper.update(
                    "downloadinfo",
                    toContentValues(info),
                    "id=" + info.id,
                    (String[]) null
            );
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }
}

package com.torvetec.module.framework.base.model.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper with the table operations the DAOs use. Subclasses create the tables.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Updates the rows matching where; inserts the values when none matched. Returns the number of
     * updated rows, or the new row id.
     */
    public synchronized long updateOrInsert(String table, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.update(table, values, where, whereArgs);
        if (rows > 0) {
            return rows;
        }
        return db.insert(table, null, values);
    }

    public synchronized int delete(String table, String where, String[] whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs);
    }

    public Cursor query(String table, String[] columns, String where, String[] whereArgs, String orderBy) {
        return getReadableDatabase().query(table, columns, where, whereArgs, null, null, orderBy);
    }
}

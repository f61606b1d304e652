// Stand-in for the maker's commerce utilities: a SQLiteOpenHelper whose subclasses create their
// tables and list their upgrade steps, with table helpers that report failures.
package com.cs.bd.commerce.util.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public abstract class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * One upgrade step, run when the stored version is below its target version.
     */
    public interface UpgradeDB {
        int getTargetVersion();

        void onUpgrade(SQLiteDatabase db);
    }

    public DataBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public abstract void onCreateTables(SQLiteDatabase db);

    public abstract String getDbName();

    public abstract int getDbCurrentVersion();

    public abstract void onAddUpgrades(ArrayList<UpgradeDB> allUpgradeDB);

    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreateTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ArrayList<UpgradeDB> upgrades = new ArrayList<>();
        onAddUpgrades(upgrades);
        for (UpgradeDB upgrade : upgrades) {
            if (upgrade.getTargetVersion() > oldVersion && upgrade.getTargetVersion() <= newVersion) {
                upgrade.onUpgrade(db);
            }
        }
    }

    /**
     * Null when the query fails.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        try {
            return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
        } catch (SQLException e) {
            return null;
        }
    }

    public long insert(String table, ContentValues values) throws DatabaseException {
        try {
            return getWritableDatabase().insertOrThrow(table, null, values);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) throws DatabaseException {
        try {
            return getWritableDatabase().update(table, values, whereClause, whereArgs);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
